/*
 * Lets the user paint or erase the active layer's blend mask with a brush whose size and strength
 * come from two seek bars, on a duplicate of the double-exposure canvas. Each touch runs in order:
 * onDown snapshots the mask and starts the LinePainter, onPan1Fast paints a segment between
 * consecutive touch points, and onNotDown commits the snapshot to a local History only if the mask
 * changed. Undo and redo go through that History. The toolbar either opens the size or strength
 * bar or picks the painting mode. Done writes every layer's blend mask and quad back to the parent
 * canvas.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.Pickable;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Magnifier;
import com.calbetra.photoeditor.highqualitity.Utils.QuasatroSeekBar;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.BlendMaskState;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.History;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.eagle.LinePainter;

public class DoubleExpRefineFragment extends ToolFragment implements UIInteraction.OnDownListener, UIInteraction.OnPan1FastListener, Pickable, UIInteraction.OnNotDownListener, QuasatroSeekBar.QuasatroSeekBarListener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener, CanvasOverlay.Revertible {
    /**
     * Toolbar positions, which must match the order of the items built in getToolbarItems.
     */
    public static final int ITEM_BRUSH_SIZE = 0;
    public static final int ITEM_BRUSH_STRENGTH = 1;
    public static final int ITEM_FILL = 2;
    public static final int ITEM_ERASE = 3;

    /**
     * Stroke state shared by onDown, onPan1Fast and onNotDown: the painter, the last touch point,
     * whether the stroke changed the mask, and the mask snapshot taken before the stroke.
     */
    private LinePainter linePainter;
    private PointF prevPoint;
    private boolean hasChanges;
    private Magnifier magnifier;
    private QuasatroSeekBar radiusSeeker;
    private QuasatroSeekBar strengthSeeker;
    private BlendMaskState lastHistoryState;
    private History exposureHistory;

    private float getStrength() {
        // Scales the strength bar's relative progress by 1.8; a relative progress of 0.5 gives a
        // strength of 0.9.
        return( strengthSeeker.getRelativeProgress() * 1.8f );
    }

    @Override
    public boolean canRedo() {
        return( !exposureHistory.isTop() );
    }

    @Override
    public boolean canUndo() {
        return( !exposureHistory.isEmpty() );
    }

    @Override
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_drefine;
    }

    @Override
    protected int getToolID() {
        return 14;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems( Context applicationContext ) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add( new RegularToolbarItem( R.mipmap.ic_brush, getString(R.string.Size), QuasatroToolbar.MODE_INDIFFERENT, 0 ) );
        items.add( new RegularToolbarItem( R.mipmap.icn_brush_strenght, getString(R.string.Strength), QuasatroToolbar.MODE_INDIFFERENT, 0 ) );
        items.add( new RegularToolbarItem( R.mipmap.ic_fill, getString(R.string.Fill) ) );
        items.add( new RegularToolbarItem( R.mipmap.ic_erase, getString(R.string.Erase) ) );
        return( items );
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Erase is the mode selected when the tool opens.
        return( ITEM_ERASE );
    }

    @Override
    protected void initCanvases( Canvas parentCanvas ) {
        if( argumentsBundle != null ) {
            quasatroCanvas = Canvas.duplicate( argumentsBundle.getLong( "dexposure_canvas" ) );
        }
    }

    @Override
    public void onActiveChanged( int currentIdx, int previousIdx ) {
        // The newly active layer gets its blend mask initialised so that a later onDown has a mask
        // to paint on.
        quasatroCanvas.activeLayer().initBlendMask();
    }

    @Override
    public void onDown( PointF point ) {
        prevPoint = point;
        hasChanges = false;
        // Snapshots the mask before painting, so onNotDown can commit the pre-stroke state as the
        // undo point.
        lastHistoryState = new BlendMaskState( quasatroCanvas.activeLayer() );
        // Erases when the Erase item is selected and otherwise paints, including while Size or
        // Strength is selected. The brush radius is derived from the size bar and the layer's
        // scale, so the brush keeps its on-screen size as the layer is zoomed.
        linePainter.startDraw( quasatroCanvas.activeLayer().blendMask(), ITEM_ERASE == quasatroToolbar.getSelectedItem(), radiusSeeker.getRadius( quasatroCanvas.activeLayer().scale() ), getStrength() );
    }

    @Override
    public void onNotDown( PointF point ) {
        magnifier.hide();
        // A touch that never drew, for example one that stayed outside the layer, adds no history
        // entry.
        if( hasChanges && lastHistoryState != null ) {
            exposureHistory.commit( lastHistoryState );
        }
    }

    @Override
    public void onPan1Fast( PointF delta, PointF point ) {
        ImageLayer layer = quasatroCanvas.activeLayer();
        // Paints only when both ends of the segment lie inside the layer, then converts them from
        // screen to layer coordinates before drawing.
        if( layer.contains( point.x, point.y ) && layer.contains( prevPoint.x, prevPoint.y ) ) {
            PointF prevLayerPos = layer.pointLocation( prevPoint );
            PointF layerPos = layer.pointLocation( point );
            linePainter.draw( prevLayerPos, layerPos );
            layer.setBlendMask( linePainter.result() );
            hasChanges = true;
        }
        // Always advances, even when nothing was drawn, so the next segment starts at the current
        // point rather than at an old one.
        prevPoint = point;
        // The magnifier shows the canvas around the finger, sized at twice the size bar's
        // progress.
        magnifier.drawCanvas( quasatroCanvas, point, radiusSeeker.getProgress() * 2 );
    }

    @Override
    public void onPan2( PointF delta ) {
        quasatroCanvas.move( quasatroCanvas.activeIndex(), delta );
    }

    @Override
    public void onPinch( float scale, PointF centerPos ) {
        quasatroCanvas.zoom( quasatroCanvas.activeIndex(), scale, scale, centerPos );
    }

    @Override
    public void onRedo() {
        if( !exposureHistory.isTop() ) {
            exposureHistory.redo();
        }
    }

    @Override
    public void onRotate( float angle, PointF centerPos ) {
        quasatroCanvas.rotate( quasatroCanvas.activeIndex(), angle, centerPos, 0, 0, 1.0f);
    }

    @Override
    public void onSeekerButtonClicked( boolean isUp ) {
        // Keeps the strength bar's gradient preview in step with the current brush radius before
        // returning to the main toolbar.
        strengthSeeker.setGradientRadius( radiusSeeker.getProgress() );
        popper.show(0, 0, null);
    }

    @Override
    public void onToolbarItemSelected( QuasatroToolbarItem item, int position, int prevPosition ) {
        // The views passed as the second array to initViews appear to be numbered in order, so 1
        // shows the size bar and 2 shows the strength bar. Fill and Erase open no bar; they only
        // change the mode that onDown reads.
        setSliderAbsValue( 0 );
        if( position == ITEM_BRUSH_SIZE ) {
            popper.show(0, 1, null);
        } else if( ITEM_BRUSH_STRENGTH == position ) {
            popper.show(0, 2, null);
        }
    }

    @Override
    public void onToolbarMenuClicked( MenuItem item ) {
        super.onToolbarMenuClicked( item );
        if( R.id.tool_done == item.getItemId() ) {
            Canvas parentCanvas = communicator.getParentCanvas();
            for( int i = 0; i < quasatroCanvas.layersCount(); i++ ) {
                ImageLayer parentLayer = parentCanvas.layerAtIndex(i);
                ImageLayer sourceLayer = quasatroCanvas.layerAtIndex(i);
                // Transfers both the painted mask and the layer placement, pairing layers by
                // index.
                parentLayer.setBlendMask( sourceLayer.blendMask() );
                parentLayer.applyQuad( sourceLayer );
            }
            communicator.createTransition( null, TransitionMode.POP, null );
        }
    }

    @Override
    public void onUndo() {
        if( !exposureHistory.isEmpty() ) {
            exposureHistory.undo();
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // The painter and history must exist before the first touch reaches onDown or onNotDown.
        linePainter = new LinePainter();
        exposureHistory = new History();
        popper.initViews( new int[]{
                R.id.top_toolbar,
        }, new int[]{
                R.id.quasatro_toolbar,
                R.id.refine_size_bar,
                R.id.refine_strength_bar,
        } );
        magnifier = view.findViewById( R.id.refine_magnifier );
        radiusSeeker = view.findViewById( R.id.refine_size_bar );
        radiusSeeker.init( canvasOverlay, this );
        strengthSeeker = view.findViewById( R.id.refine_strength_bar );
        strengthSeeker.init( canvasOverlay, this );
        // Initialised only after radiusSeeker is bound, because the gradient preview depends on
        // the radius.
        strengthSeeker.setGradientRadius( radiusSeeker.getProgress() );
        // Gives the first active layer a blend mask; later layer switches are handled in
        // onActiveChanged.
        quasatroCanvas.activeLayer().initBlendMask();
    }
}
