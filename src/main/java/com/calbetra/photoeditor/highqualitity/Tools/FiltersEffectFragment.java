/*
 * Offers thirty single-effect presets: toolbar item n applies an EffectFilter of type n to the
 * image from layer() and to every indexed layer, and item 0 is the unfiltered Original. apply
 * retypes the preallocated effects array, keyed -1 for layer() and 0..n-1 for layers, and queues
 * it on filteringTask; callers then call toggle. onFilteringDone writes the returned images into
 * the screen-scale canvas. applyFunction copies the types last set on effects onto new filters
 * over the application's canvas and passes them to CanvasFilterTask.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.os.Bundle;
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
import us.quasatro.eagle.Image;

public class FiltersEffectFragment extends ToolFragment implements FilteringTask.BasicFilterListener
{
    /**
     * Slot 0 filters the layer() image and slot k filters layer k-1. After apply, all slots share
     * one type, which applyFunction reads back.
     */
    private EffectFilter[] effects;

    @Override
    protected int getToolID()
    {
        return 3;
    }

    @Override
    protected int getToolbarSelectedItem()
    {
        return 0;
    }

    @Override
    protected void initCanvases( Canvas src )
    {
        quasatroCanvas = Validator.resize( src, Validator.CanvasScale.CANVAS_SCALE_SCREEN );
        // constCanvas keeps an unfiltered clone for the Original item.
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected StateBase applyFunction()
    {
        // With Original selected, null is returned and no state is made.
        if( quasatroToolbar.getSelectedItem() == 0 )
            return null;

        Canvas canvas = QuasatroApplication.get().getCanvas();

        EffectFilter first;
        HashMap<Integer,BasicFilter> filters = new HashMap<>();

        first = new EffectFilter( canvas.layer().image(), null );
        // The type comes from effects, as last set by apply, not from the toolbar position. After
        // apply(7), effects[0].getType() is 7 and every new filter gets type 7.
        first.setType( effects[0].getType() );

        // The loop bound is the screen-scale canvas's layer count, while the images come from the
        // application's canvas. effects[i+1] holds the type for layer i.
        for( int i = 0; i < quasatroCanvas.layersCount(); ++i )
        {
            filters.put( i, new EffectFilter( canvas.layerAtIndex( i ).image(), null ) );
            ((EffectFilter)filters.get( i )).setType( effects[i+1].getType() );
        }

        return CanvasFilterTask.filterCanvas( canvas, first, filters );
    }

    /**
     * Only retypes and queues the filters. Unlike the Duo tool it does not toggle, so each caller
     * calls filteringTask.toggle() right after.
     */
    private void apply( int type )
    {
        filteringTask.removeAll();

        // The counter starts at -1 so effects[0] is queued for the layer() image and effects[k]
        // for layer k-1.
        int layer = -1;
        for( EffectFilter effect: effects )
        {
            effect.setType( type );
            filteringTask.addFilter( layer, effect );
            ++layer;
        }
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems( Context context )
    {
        List<QuasatroToolbarItem> items = new ArrayList<>();

        // Thirty-one labels: Original at 0, then e_n at index n, which is also the EffectFilter
        // type of that item.
        String[] strings = new String[]{
            context.getString( R.string.Original ),
            context.getString( R.string.e_01 ),
            context.getString( R.string.e_02 ),
            context.getString( R.string.e_03 ),
            context.getString( R.string.e_04 ),
            context.getString( R.string.e_05 ),
            context.getString( R.string.e_06 ),
            context.getString( R.string.e_07 ),
            context.getString( R.string.e_08 ),
            context.getString( R.string.e_09 ),
            context.getString( R.string.e_10 ),
            context.getString( R.string.e_11 ),
            context.getString( R.string.e_12 ),
            context.getString( R.string.e_13 ),
            context.getString( R.string.e_14 ),
            context.getString( R.string.e_15 ),
            context.getString( R.string.e_16 ),
            context.getString( R.string.e_17 ),
            context.getString( R.string.e_18 ),
            context.getString( R.string.e_19 ),
            context.getString( R.string.e_20 ),
            context.getString( R.string.e_21 ),
            context.getString( R.string.e_22 ),
            context.getString( R.string.e_23 ),
            context.getString( R.string.e_24 ),
            context.getString( R.string.e_25 ),
            context.getString( R.string.e_26 ),
            context.getString( R.string.e_27 ),
            context.getString( R.string.e_28 ),
            context.getString( R.string.e_29 ),
            context.getString( R.string.e_30 )
        };

        Canvas miniCanvas = Validator.resize( quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI );
        items.add( new FilteringToolbarItem( strings[0], Renderer.exportBitmap( miniCanvas ) ) );

        // This local array shadows the field and is bound to miniCanvas images, so thumbnails
        // leave the screen-scale filters untouched.
        EffectFilter[] effects = new EffectFilter[quasatroCanvas.layersCount()+1];
        effects[0] = new EffectFilter( miniCanvas.layer().image(), null );
        for( int layer = 1; layer < effects.length; ++layer )
            effects[layer] = new EffectFilter( miniCanvas.layerAtIndex( layer-1 ).image(), null );

        // row runs 1..30 and doubles as the filter type, so row 5 renders type 5 under the e_05
        // label.
        for( int row = 1; row < strings.length; ++row )
        {
            // Each thumbnail gets its own clone to receive the processed images.
            Canvas canvas = miniCanvas.clone();
            // This uses the same -1 start as apply, so the setLayerImage keys line up with the
            // filter slots.
            int layer = -1;

            for( EffectFilter effect: effects )
            {
                effect.setType( row );
                canvas.setLayerImage( layer, effect.process() );
                ++layer;
            }

            items.add( new FilteringToolbarItem( strings[row], Renderer.exportBitmap( canvas ) ) );
        }

        return items;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_filters_effect;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        // Built after super.onViewCreated from quasatroCanvas, with one slot per layer plus the
        // layer() slot.
        effects = new EffectFilter[quasatroCanvas.layersCount()+1];

        effects[0] = new EffectFilter( quasatroCanvas.layer().image(), null );
        for( int layer = 1; layer < effects.length; ++layer )
            effects[layer] = new EffectFilter( quasatroCanvas.layerAtIndex( layer-1 ).image(), null );

        // A preset already selected when the view is created is queued and toggled at once.
        if( quasatroToolbar.getSelectedItem() != 0 )
        {
            apply( quasatroToolbar.getSelectedItem() );
            filteringTask.toggle();
        }

        popper.initViews(
            new int[]{ R.id.top_toolbar },
            new int[]{ R.id.quasatro_toolbar }
        );
    }

    @Override
    public void onToolbarItemSelected( QuasatroToolbarItem item, int position, int prevPosition )
    {
        // The position equals the EffectFilter type, so it goes straight to apply.
        if( position != 0 )
        {
            apply( position );
            filteringTask.toggle();
        }
        else
        {
            filteringTask.removeAll();
            // Cloning keeps constCanvas unchanged by later setLayerImage calls from
            // onFilteringDone.
            quasatroCanvas = constCanvas.clone();
            redraw();
        }
    }

    @Override
    public void onFilteringDone( HashMap<Integer,Image> images )
    {
        // Keys -1..layersCount()-1 match those queued by apply. A missing key yields null from
        // HashMap.get, which is passed on as is.
        for( int layer = -1; layer < quasatroCanvas.layersCount(); ++layer )
            quasatroCanvas.setLayerImage( layer, images.get( layer ) );

        redraw();
    }
}
