/*
 * Shows toolbar items as an icon with a text label under the shared toolbar behaviour. The view
 * holder draws each item's bitmap and name. The adapter inflates the item layout for each cell.
 * The item width comes from a dimension resource. init installs this adapter before handing the
 * rest of setup to the inherited init.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

public class RegularToolbar extends QuasatroToolbar{


    public class RegularToolbarItemViewHolder extends QuasatroToolbar.QuasatroToolbarViewHolder{
        public ImageView icon;
        public TextView label;

        public RegularToolbarItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.item_image);
            label = (TextView)itemView.findViewById(R.id.item_label);
        }

        @Override
        public void bind(QuasatroToolbarItem item, int position) {
            super.bind(item, position);
            // The item is cast to RegularToolbarItem, so only that type may be bound here; any
            // other item type throws a ClassCastException.
            icon.setImageBitmap(((RegularToolbarItem)item).getImage());
            label.setText(item.getName());
        }
    }

    public class RegularToolbarAdapter extends QuasatroToolbarAdapter<RegularToolbarItemViewHolder>{

        public RegularToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem){
            super(items, selectedItem);
        }

        @Override
        public RegularToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.
                            from(parent.getContext()).inflate(R.layout.item_bottom_toolbar, parent, false);
            return new RegularToolbarItemViewHolder(view);
        }
    }

    @Override
    protected int getItemWidth() {
        // getDimensionPixelSize converts the width_bottom_toolbar dimension to whole pixels, so
        // the width follows the device density.
        return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_bottom_toolbar);
    }

    @Override
    public void init(List<QuasatroToolbarItem> items, int selectedItem, String customKey, boolean autoScroll) {
        // The adapter field is set first, so it is already in place when the inherited init runs
        // with the same items and selection.
        adapter = new RegularToolbarAdapter(items, selectedItem);
        super.init(items, selectedItem, customKey, autoScroll);
    }

    public RegularToolbar(Context context) {
        super(context);
    }

    public RegularToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegularToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
