/*
 * RecyclerView asks getItemOffsets for each cell. The offsets come from the cell's adapter
 * position: the column is the position modulo columns, and the first row holds the positions below
 * columns. Integer division spreads the spacing between the cells.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing between the cells of a grid with the given number of columns. With includeEdge the
 * outer edges get the same spacing; without it only the gaps between cells do.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int columns;
    private final boolean includeEdge;

    public ItemDecorationAlbumColumns(int spacing, int columns, boolean includeEdge) {
        this.spacing = spacing;
        this.columns = columns;
        this.includeEdge = includeEdge;
    }

    /**
     * Each cell takes its share of the spacing, so all columns keep the same width. For example,
     * 3 columns and 6 px without edges give left/right of 0/4, 2/2 and 4/0.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % columns;
        if (includeEdge) {
            // With edges, 3 columns and 6 px give left/right of 6/2, 4/4 and 2/6. Every cell's
            // sides then sum to 8, and each gap between cells is 2 + 4 = 6.
            outRect.left = spacing - column * spacing / columns;
            outRect.right = (column + 1) * spacing / columns;
            // Only the first row gets top spacing; every row gets bottom spacing, which also
            // spaces the rows apart.
            if (position < columns)
                outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / columns;
            outRect.right = spacing - (column + 1) * spacing / columns;
            // Without edges, the rows are spaced by a top offset on every row but the first.
            if (position >= columns)
                outRect.top = spacing;
        }
    }
}
