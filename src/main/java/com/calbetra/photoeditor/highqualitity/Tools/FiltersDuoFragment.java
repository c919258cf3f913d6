/*
 * Offers sixteen two-filter presets. Toolbar item n (1–16) takes row n-1 of firstFilters for the
 * image from layer() and row n-1 of secondFilters for every indexed layer, and item 0 shows the
 * unfiltered canvas. getToolbarItems renders one thumbnail per preset on a mini-scale copy. On
 * selection, apply retypes the preallocated effects or grayEffects filters and queues them on
 * filteringTask, keyed -1 for the layer() image and 0..n-1 for the layers. onFilteringDone writes
 * the images it receives into the screen-scale quasatroCanvas and redraws, while applyFunction
 * rebuilds the chosen preset with new filters over the application's canvas for CanvasFilterTask.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.CanvasFilterTask;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Filters.BasicFilter;
import us.quasatro.eagle.Filters.EffectFilter;
import us.quasatro.eagle.Filters.EffectGray;
import us.quasatro.eagle.Image;

public class FiltersDuoFragment extends ToolFragment implements FilteringTask.BasicFilterListener
{
    /**
     * Slot 0 filters the image from layer() and slot k filters layer k-1. Both arrays hold
     * layersCount()+1 filters bound to quasatroCanvas images and are created in onViewCreated.
     */
    private EffectFilter[] effects;
    private EffectGray[] grayEffects;

    // 'e' selects an EffectFilter, 'g' an EffectGray; the number is the filter type
    private final Pair firstFilters[] =
    {
        new Pair('e', 3),
        new Pair('e', 5),
        new Pair('e', 2),
        new Pair('e', 7),
        new Pair('e', 9),
        new Pair('g', 6),
        new Pair('e', 16),
        new Pair('e', 13),
        new Pair('e', 14),
        new Pair('e', 12),
        new Pair('g', 1),
        new Pair('g', 3),
        new Pair('e', 21),
        new Pair('e', 19),
        new Pair('e', 27),
        new Pair('e', 17)
    };

    /**
     * Second-filter table, applied to layer indices 0..layersCount-1. It must stay the same length
     * and order as firstFilters and the d_01..d_16 strings, since row n of both tables backs
     * toolbar item n+1.
     */
    private final Pair secondFilters[] =
    {
        new Pair('e', 1),
        new Pair('e', 3),
        new Pair('e', 4),
        new Pair('e', 5),
        new Pair('g', 10),
        new Pair('e', 9),
        new Pair('e', 7),
        new Pair('e', 17),
        new Pair('e', 24),
        new Pair('e', 22),
        new Pair('e', 15),
        new Pair('e', 30),
        new Pair('e', 18),
        new Pair('e', 23),
        new Pair('e', 16),
        new Pair('e', 12)
    };


    @Override
    protected int getToolID()
    {
        return 3;
    }

    @Override
    protected int getToolbarSelectedItem()
    {
        // Item 0 is the Original entry, so the tool opens with no preset applied.
        return 0;
    }

    @Override
    protected void initCanvases( Canvas src )
    {
        // The working canvas is screen-scaled, and constCanvas keeps an unfiltered clone that
        // onToolbarItemSelected restores when Original is picked.
        quasatroCanvas = Validator.resize( src, Validator.CanvasScale.CANVAS_SCALE_SCREEN );
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected StateBase applyFunction()
    {
        int item = quasatroToolbar.getSelectedItem();

        // With Original selected, null is returned instead of a filtered state.
        if( item == 0 )
            return null;

        // Filters here are built on the application's canvas rather than on the screen-scale
        // quasatroCanvas.
        Canvas canvas = QuasatroApplication.get().getCanvas();

        BasicFilter first = null;
        HashMap<Integer,BasicFilter> filters = new HashMap<>();

        // Pair is used raw, so each element is cast: the Character is unboxed for the 'e' test and
        // the Integer becomes the filter type. Example: item 3 reads row 2, ('e', 2), giving an
        // EffectFilter of type 2, and secondFilters row 2, ('e', 4), gives type-4 EffectFilters
        // for the layers.
        if( (Character)firstFilters[item-1].first == 'e' )
        {
            first = new EffectFilter( canvas.layer().image(), null );
            ((EffectFilter)first).setType( (Integer)firstFilters[item-1].second );
        }
        else
        {
            first = new EffectGray( canvas.layer().image(), null );
            ((EffectGray)first).setType( (Integer)firstFilters[item-1].second );
        }

        // effects holds one filter per layer plus the layer() slot, so effects.length-1 equals
        // quasatroCanvas's layer count and the loop keys filters 0..count-1 by layer index.
        if( (Character)secondFilters[item-1].first == 'e' )
            for( int i = 0; i < effects.length-1; ++i )
            {
                filters.put( i, new EffectFilter( canvas.layerAtIndex( i ).image(), null ) );
                ((EffectFilter)filters.get( i )).setType( (Integer)secondFilters[item-1].second );
            }
        else
            for( int i = 0; i < effects.length-1; ++i )
            {
                filters.put( i, new EffectGray( canvas.layerAtIndex( i ).image(), null ) );
                ((EffectGray)filters.get( i )).setType( (Integer)secondFilters[item-1].second );
            }

        // The first filter and the per-layer map go to CanvasFilterTask, and its StateBase result
        // is returned.
        return CanvasFilterTask.filterCanvas( canvas, first, filters );
    }

    /**
     * Queues preset type (1–16) on the preview. Row type-1 of each table retypes the reused
     * filters, the first on key -1 and the second on keys 0..n-1, and toggle() is called once all
     * are queued.
     */
    protected void apply( int type )
    {
        // Clears the previous preset's filters so only this preset's filters are queued.
        filteringTask.removeAll();

        if( (Character)firstFilters[type-1].first == 'e' )
        {
            effects[0].setType( (Integer)firstFilters[type-1].second );
            filteringTask.addFilter( -1, effects[0] );
        }
        else
        {
            grayEffects[0].setType( (Integer)firstFilters[type-1].second );
            filteringTask.addFilter( -1, grayEffects[0] );
        }

        // Only one family of second filters is queued per preset. Slot i covers layer i-1, so slot
        // 0 is skipped here.
        if( (Character)secondFilters[type-1].first == 'e' )
            for( int i = 1; i < effects.length; ++i )
            {
                effects[i].setType( (Integer)secondFilters[type-1].second );
                filteringTask.addFilter( i-1, effects[i] );
            }
        else
            for( int i = 1; i < grayEffects.length; ++i )
            {
                grayEffects[i].setType( (Integer)secondFilters[type-1].second );
                filteringTask.addFilter( i-1, grayEffects[i] );
            }

        // Unlike FiltersEffectFragment, the toggle happens inside apply, so callers only call
        // apply.
        filteringTask.toggle();
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems( Context context )
    {
        List<QuasatroToolbarItem> items = new ArrayList<>();

        // Index 0 is Original and index n (d_n) labels preset n, so the list has one more entry
        // than each table.
        String[] strings = new String[]{
            context.getString( R.string.Original ),
            context.getString( R.string.d_01 ),
            context.getString( R.string.d_02 ),
            context.getString( R.string.d_03 ),
            context.getString( R.string.d_04 ),
            context.getString( R.string.d_05 ),
            context.getString( R.string.d_06 ),
            context.getString( R.string.d_07 ),
            context.getString( R.string.d_08 ),
            context.getString( R.string.d_09 ),
            context.getString( R.string.d_10 ),
            context.getString( R.string.d_11 ),
            context.getString( R.string.d_12 ),
            context.getString( R.string.d_13 ),
            context.getString( R.string.d_14 ),
            context.getString( R.string.d_15 ),
            context.getString( R.string.d_16 )
        };

        // Thumbnails are rendered from a mini-scale copy of the working canvas.
        Canvas miniCanvas = Validator.resize( quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI );
        items.add( new FilteringToolbarItem( strings[0], Renderer.exportBitmap( miniCanvas ) ) );

        // These local arrays shadow the fields and bind to miniCanvas images, so thumbnail
        // rendering does not retype the screen-scale filters.
        EffectFilter[] effects = new EffectFilter[quasatroCanvas.layersCount()+1];
        effects[0] = new EffectFilter( miniCanvas.layer().image(), null );
        for( int layer = 1; layer < effects.length; ++layer )
            effects[layer] = new EffectFilter( miniCanvas.layerAtIndex( layer-1 ).image(), null );

        EffectGray[] grayEffects = new EffectGray[quasatroCanvas.layersCount()+1];
        grayEffects[0] = new EffectGray( miniCanvas.layer().image(), null );
        for( int layer = 1; layer < grayEffects.length; ++layer )
            grayEffects[layer] = new EffectGray( miniCanvas.layerAtIndex( layer-1 ).image(), null );

        // strings.length-1 is 16, giving one pass per table row, and row r labels its thumbnail
        // strings[r+1].
        for( int row = 0; row < strings.length-1; ++row )
        {
            // Each row sets its outputs on its own clone of miniCanvas, which is then exported as
            // that row's bitmap.
            Canvas canvas = miniCanvas.clone();

            if( (Character)firstFilters[row].first == 'e' )
            {
                effects[0].setType( (Integer)firstFilters[row].second );
                // process() returns the filtered image, which is set at key -1 for the layer()
                // image, the same key apply uses.
                canvas.setLayerImage( -1, effects[0].process() );
            }
            else
            {
                grayEffects[0].setType( (Integer)firstFilters[row].second );
                canvas.setLayerImage( -1, grayEffects[0].process() );
            }

            if( (Character)secondFilters[row].first == 'e' )
                for( int layer = 1; layer < effects.length; ++layer )
                {
                    effects[layer].setType( (Integer)secondFilters[row].second );
                    canvas.setLayerImage( layer-1, effects[layer].process() );
                }
            else
                for( int layer = 1; layer < grayEffects.length; ++layer )
                {
                    grayEffects[layer].setType( (Integer)secondFilters[row].second );
                    canvas.setLayerImage( layer-1, grayEffects[layer].process() );
                }

            items.add( new FilteringToolbarItem( strings[row+1], Renderer.exportBitmap( canvas ) ) );
        }

        return items;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_filters_duo;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // These arrays are built from quasatroCanvas after super.onViewCreated. Slot 0 is for the
        // layer() image and slot k for layer k-1, matching the keys apply uses.
        effects = new EffectFilter[quasatroCanvas.layersCount()+1];
        grayEffects = new EffectGray[quasatroCanvas.layersCount()+1];

        effects[0] = new EffectFilter( quasatroCanvas.layer().image(), null );
        for( int layer = 1; layer < effects.length; ++layer )
            effects[layer] = new EffectFilter( quasatroCanvas.layerAtIndex( layer-1 ).image(), null );

        grayEffects[0] = new EffectGray( quasatroCanvas.layer().image(), null );
        for( int layer = 1; layer < grayEffects.length; ++layer )
            grayEffects[layer] = new EffectGray( quasatroCanvas.layerAtIndex( layer-1 ).image(), null );

        // A non-zero selection is reapplied, so the preview shows the preset when the view is
        // created with one already chosen.
        if( quasatroToolbar.getSelectedItem() != 0 )
            apply( quasatroToolbar.getSelectedItem() );

        popper.initViews(
            new int[]{ R.id.top_toolbar },
            new int[]{ R.id.quasatro_toolbar }
        );
    }

    @Override
    public void onToolbarItemSelected( QuasatroToolbarItem item, int position, int prevPosition )
    {
        // Positions 1–16 map straight to apply's type. Position 0 clears the queue and restores
        // the unfiltered clone.
        if( position != 0 )
            apply( position );
        else
        {
            filteringTask.removeAll();
            // A fresh clone is taken so that later setLayerImage calls in onFilteringDone do not
            // write into constCanvas itself.
            quasatroCanvas = constCanvas.clone();
            redraw();
        }
    }

    @Override
    public void onFilteringDone( HashMap<Integer,Image> images )
    {
        // Keys run from -1 (the layer() image) to layersCount()-1. A key missing from images gives
        // null from HashMap.get, which is passed on as is.
        for( int layer = -1; layer < quasatroCanvas.layersCount(); ++layer )
            quasatroCanvas.setLayerImage( layer, images.get( layer ) );

        redraw();
    }
}
