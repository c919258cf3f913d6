/*
 * Serves as the entry tool for double exposure. It clones the parent canvas and offers three
 * sub-tools (color, blend, refine). Each sub-tool opens as an added fragment that receives this
 * clone's native handle in a bundle. Refine can open only after some layer uses a non-normal blend
 * mode. applyFunction commits the clone to the application canvas: for each piece of state it
 * overwrites, it first records the previous state in a CombinedState, so the whole edit can be
 * restored as one step.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.AlphaState;
import us.quasatro.canvas.BackgroundMaskColorState;
import us.quasatro.canvas.BlendMaskState;
import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;

public class DoubleExposureFragment extends ToolFragment {
    /**
     * Returns true when at least one layer uses a blend mode other than normal; with every layer
     * normal there is nothing for Refine to mask.
     */
    private boolean checkRefineValidation() {
        for( int i = 0; i < quasatroCanvas.layersCount(); i++ ) {
            if( !quasatroCanvas.layerAtIndex(i).blend().equals( BlendMode.normal ) ) {
                return( true );
            }
        }
        return( false );
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        CombinedState combinedState = new CombinedState();
        // Records the old mask color before overwriting it, so the returned state can restore it.
        combinedState.append( new BackgroundMaskColorState( canvas, canvas.getBackgroundMaskColor() ) );
        canvas.setBackgroundMaskColor( quasatroCanvas.getBackgroundMaskColor() );
        for( int i = 0; i < quasatroCanvas.layersCount(); i++ ) {
            ImageLayer parentLayer = canvas.layerAtIndex(i);
            ImageLayer sourceLayer = quasatroCanvas.layerAtIndex(i);

            // The quad, alpha and blend-mask states are captured before the setters below change
            // the same layer. Swapping the order would make undo record the new values.
            combinedState.append( new QuadState( parentLayer ) );
            combinedState.append( new AlphaState( parentLayer ) );
            combinedState.append( new BlendMaskState( parentLayer ) );

            // Copies the blend mode, blend mask, alpha and quad from the clone, pairing layers by
            // index, so the clone must still have the same layers as the application canvas.
            parentLayer.setBlend( sourceLayer.blend() );
            parentLayer.setBlendMask( sourceLayer.blendMask() );
            parentLayer.setAlpha( sourceLayer.alpha() );
            parentLayer.applyQuad( sourceLayer );
        }
        return( combinedState );
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_double_exposure;
    }

    @Override
    protected int getToolID() {
        return 14;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems( Context applicationContext ) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add( new RegularToolbarItem( R.mipmap.icn_color, applicationContext.getString( R.string.Color ), QuasatroToolbar.MODE_INDIFFERENT, 0 ) );
        items.add( new RegularToolbarItem( R.mipmap.icn_opacity, applicationContext.getString( R.string.Blend ), QuasatroToolbar.MODE_INDIFFERENT, 0 ) );
        items.add( new RegularToolbarItem( R.mipmap.icn_refine, applicationContext.getString( R.string.Refine ), QuasatroToolbar.MODE_INDIFFERENT, 0 ) );
        return( items );
    }

    @Override
    protected void initCanvases( Canvas parentCanvas ) {
        // Every sub-tool edits this clone, not the parent canvas.
        quasatroCanvas = parentCanvas.clone();
    }

    @Override
    public void onToolbarItemSelected( QuasatroToolbarItem item, final int position, int prevPosition ) {
        // Indexed by toolbar position, so this order must match getToolbarItems: 0 Color, 1 Blend,
        // 2 Refine.
        final Class[] fragCreators = new Class[]{
                DoubleExpColorFragment.class,
                DoubleExpBlendFragment.class,
                DoubleExpRefineFragment.class,
        };

        // Blocks Refine with a message while all layers are still normal, because a blend mode
        // must be chosen first.
        if( position == 2 && !checkRefineValidation() ) {
            communicator.showMessage( QuasatroApplication.get().getString( R.string.choose_blend_mode_before_refine ) );
        } else if( communicator != null ) {
            // Hides the overlay, and the fragment transition starts only once the toolbars finish
            // animating out.
            canvasOverlay.setVisibility( View.INVISIBLE );
            hideToolbars( new Popper.ToolbarAnimationListener() {
                @Override
                public void onToolbarAnimated() {
                    Bundle bundle = new Bundle();
                    // Passes the clone as a native handle under "dexposure_canvas", the key the
                    // sub-tools read in initCanvases.
                    bundle.putLong( "dexposure_canvas", quasatroCanvas.getHandle() );
                    communicator.createTransition( EditorFragment.newInstance( fragCreators[position] ), TransitionMode.ADD, bundle );
                }
            } );
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        popper.initViews( new int[]{
                R.id.top_toolbar,
        }, new int[]{
                R.id.quasatro_toolbar,
        } );
    }
}
