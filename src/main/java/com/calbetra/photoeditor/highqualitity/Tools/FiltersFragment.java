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
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Filters.EffectFilter;
import us.quasatro.eagle.Filters.EffectGray;

/**
 * Menu tool listing Gray, Effect and Duo. Selecting an item opens the matching child tool; this
 * fragment only renders thumbnails.
 */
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
        // No unfiltered copy is kept, because this fragment never writes to the preview canvas.
        quasatroCanvas = Validator.resize( src, Validator.CanvasScale.CANVAS_SCALE_SCREEN );
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems( Context context )
    {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        String[] strings = new String[]{
            context.getString( R.string.Gray ),
            context.getString( R.string.Effect ),
            context.getString( R.string.Duo )
        };

        Canvas myLittlePony = Validator.resize( quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI );

        // Each thumbnail gets its own clone, so its filters never read another thumbnail's output.
        Canvas applejack = myLittlePony.clone();
        Canvas scootaloo = myLittlePony.clone();
        Canvas twilightSparkle = myLittlePony.clone();

        EffectGray[] grayEffects = new EffectGray[quasatroCanvas.layersCount()+1];
        grayEffects[0] = new EffectGray( scootaloo.layer().image(), null );
        grayEffects[0].setType( 1 );
        for( int layer = 1; layer < grayEffects.length; ++layer )
        {
            grayEffects[layer] = new EffectGray( scootaloo.layerAtIndex( layer-1 ).image(), null );
            grayEffects[layer].setType( 1 );
        }

        scootaloo.setLayerImage( -1, grayEffects[0].process() );
        for( int layer = 0; layer < scootaloo.layersCount(); ++layer )
            scootaloo.setLayerImage( layer, grayEffects[layer+1].process() );

        items.add( new FilteringToolbarItem( strings[0], 1, Renderer.exportBitmap( scootaloo ) ) );

        EffectFilter[] effects = new EffectFilter[quasatroCanvas.layersCount()+1];
        effects[0] = new EffectFilter( applejack.layer().image(), null );
        // Type 2 matches the e_02 preset in FiltersEffectFragment, where the row number is the
        // type.
        effects[0].setType( 2 );
        for( int layer = 1; layer < effects.length; ++layer )
        {
            effects[layer] = new EffectFilter( applejack.layerAtIndex( layer-1 ).image(), null );
            effects[layer].setType( 2 );
        }

        applejack.setLayerImage( -1, effects[0].process() );
        for( int layer = 0; layer < applejack.layersCount(); ++layer )
            applejack.setLayerImage( layer, effects[layer+1].process() );

        items.add( new FilteringToolbarItem( strings[1], 1, Renderer.exportBitmap( applejack ) ) );

        EffectGray pinkie = new EffectGray( twilightSparkle.layer().image(), null );
        // Gray 3 on index -1 plus effect 30 on the layers is the same pair as row 11 of the Duo
        // tables (preset d_12).
        pinkie.setType( 3 );

        // Sized layersCount with no extra slot, because pinkie handles index -1. The indices
        // therefore match layer numbers directly.
        EffectFilter[] rainbowdash = new EffectFilter[twilightSparkle.layersCount()];
        for( int layer = 0; layer < rainbowdash.length; ++layer )
        {
            rainbowdash[layer] = new EffectFilter( twilightSparkle.layerAtIndex( layer ).image(), null );
            rainbowdash[layer].setType( 30 );
        }

        twilightSparkle.setLayerImage( -1, pinkie.process() );
        for( int layer = 0; layer < twilightSparkle.layersCount(); ++layer )
            twilightSparkle.setLayerImage( layer, rainbowdash[layer].process() );

        items.add( new FilteringToolbarItem( strings[2], 1, Renderer.exportBitmap( twilightSparkle ) ) );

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
    public void onToolbarItemSelected( QuasatroToolbarItem item, int position, int scrollto )
    {
        // The order must match strings: position 0 Gray, 1 Effect, 2 Duo.
        Class[] children = new Class[]{
            FiltersGrayFragment.class,
            FiltersEffectFragment.class,
            FiltersDuoFragment.class
        };

        // Without a communicator no transition is possible, so the tap is ignored.
        if( communicator != null )
        {
            canvasOverlay.setVisibility( View.INVISIBLE );
            // The child tool is added only after the toolbars finish hiding.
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
