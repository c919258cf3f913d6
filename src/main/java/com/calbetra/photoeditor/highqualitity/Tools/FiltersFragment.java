/*
 * Shows a three-item menu, Gray, Effect and Duo, each with a thumbnail rendered by one sample
 * filter setup on a mini-scale copy of the canvas. Picking an item hides the toolbars and, once
 * their animation ends, adds the matching child fragment (FiltersGrayFragment,
 * FiltersEffectFragment or FiltersDuoFragment) through the communicator. The working canvas itself
 * is never filtered here, so no unfiltered copy is kept.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Filters.EffectFilter;
import us.quasatro.eagle.Filters.EffectGray;

public class FiltersFragment extends ToolFragment
{
    @Override
    protected int getToolID()
    {
        return 3;
    }

    @Override
    protected void initCanvases( Canvas src )
    {
        // Only the screen-scale canvas is set; constCanvas is not, since this tool does not filter
        // the working canvas.
        quasatroCanvas = Validator.resize( src, Validator.CanvasScale.CANVAS_SCALE_SCREEN );
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems( Context context )
    {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        // The order must match the children array in onToolbarItemSelected. There is no Original
        // entry, so position 0 is Gray.
        String[] strings = new String[]{
            context.getString( R.string.Gray ),
            context.getString( R.string.Effect ),
            context.getString( R.string.Duo )
        };

        Canvas miniCanvas = Validator.resize( quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI );

        // Three separate clones let each preview set its own images.
        Canvas effectCanvas = miniCanvas.clone();
        Canvas grayCanvas = miniCanvas.clone();
        Canvas duoCanvas = miniCanvas.clone();

        // Slot 0 filters the layer() image and slot k filters layer k-1, all with EffectGray type
        // 1.
        EffectGray[] grayEffects = new EffectGray[quasatroCanvas.layersCount()+1];
        grayEffects[0] = new EffectGray( grayCanvas.layer().image(), null );
        grayEffects[0].setType( 1 );
        for( int layer = 1; layer < grayEffects.length; ++layer )
        {
            grayEffects[layer] = new EffectGray( grayCanvas.layerAtIndex( layer-1 ).image(), null );
            grayEffects[layer].setType( 1 );
        }

        // process() results are written back at key -1 and at each layer index, with layer k
        // taking slot k+1.
        grayCanvas.setLayerImage( -1, grayEffects[0].process() );
        for( int layer = 0; layer < grayCanvas.layersCount(); ++layer )
            grayCanvas.setLayerImage( layer, grayEffects[layer+1].process() );

        items.add( new FilteringToolbarItem( strings[0], QuasatroToolbar.MODE_INDIFFERENT, Renderer.exportBitmap( grayCanvas ) ) );

        EffectFilter[] effects = new EffectFilter[quasatroCanvas.layersCount()+1];
        effects[0] = new EffectFilter( effectCanvas.layer().image(), null );
        // Type 2 matches the e_02 item of FiltersEffectFragment, where the toolbar position equals
        // the type.
        effects[0].setType( 2 );
        for( int layer = 1; layer < effects.length; ++layer )
        {
            effects[layer] = new EffectFilter( effectCanvas.layerAtIndex( layer-1 ).image(), null );
            effects[layer].setType( 2 );
        }

        effectCanvas.setLayerImage( -1, effects[0].process() );
        for( int layer = 0; layer < effectCanvas.layersCount(); ++layer )
            effectCanvas.setLayerImage( layer, effects[layer+1].process() );

        items.add( new FilteringToolbarItem( strings[1], QuasatroToolbar.MODE_INDIFFERENT, Renderer.exportBitmap( effectCanvas ) ) );

        EffectGray duoGray = new EffectGray( duoCanvas.layer().image(), null );
        // Gray type 3 on the layer() image with EffectFilter type 30 on the layers is the same
        // pairing as row 11 of FiltersDuoFragment's tables, its d_12 item.
        duoGray.setType( 3 );

        // Sized layersCount with no extra slot, because duoGray handles index -1. The indices
        // therefore match layer numbers directly.
        EffectFilter[] duoEffects = new EffectFilter[duoCanvas.layersCount()];
        for( int layer = 0; layer < duoEffects.length; ++layer )
        {
            duoEffects[layer] = new EffectFilter( duoCanvas.layerAtIndex( layer ).image(), null );
            duoEffects[layer].setType( 30 );
        }

        // duoEffects[k] goes to layer k directly, with no slot offset.
        duoCanvas.setLayerImage( -1, duoGray.process() );
        for( int layer = 0; layer < duoCanvas.layersCount(); ++layer )
            duoCanvas.setLayerImage( layer, duoEffects[layer].process() );

        items.add( new FilteringToolbarItem( strings[2], QuasatroToolbar.MODE_INDIFFERENT, Renderer.exportBitmap( duoCanvas ) ) );

        return items;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_tool_filters;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        popper.initViews(
            new int[]{ R.id.top_toolbar },
            new int[]{ R.id.quasatro_toolbar }
        );
    }

    @Override
    public void onToolbarItemSelected( QuasatroToolbarItem item, int position, int prevPosition )
    {
        // Indexed by position, so the order must match strings in getToolbarItems.
        Class[] children = new Class[]{
            FiltersGrayFragment.class,
            FiltersEffectFragment.class,
            FiltersDuoFragment.class
        };

        // With no communicator, the selection does nothing.
        if( communicator != null )
        {
            canvasOverlay.setVisibility( View.INVISIBLE );
            // The transition is deferred to the callback, so the child fragment is added only
            // after the toolbars finish hiding.
            hideToolbars( new Popper.ToolbarAnimationListener()
            {
                @Override
                public void onToolbarAnimated()
                {
                    communicator.createTransition( EditorFragment.newInstance( children[position] ), TransitionMode.ADD, null );
                }
            } );
        }
    }
}
