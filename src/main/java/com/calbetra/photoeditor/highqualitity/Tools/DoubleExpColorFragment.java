/*
 * Lets the user pick one of five preset background-mask colors for the double-exposure canvas,
 * tune its opacity by panning, and move, zoom or rotate the active layer. It works on a duplicate
 * of the canvas whose handle arrives in the arguments bundle. Toolbar position, preset index and
 * slider value stay linked: selecting a preset resets the slider, and a one-finger pan rebuilds
 * the color from the selected preset's RGB with the slider as alpha. Done copies the mask color
 * and every layer's quad back to the parent canvas, then pops this fragment.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.ColorToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.eagle.Color;

public class DoubleExpColorFragment extends ToolFragment implements UIInteraction.OnPan1Listener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener {
    /**
     * Preset mask colors, each with alpha 0.5. Array order is toolbar order, so a toolbar position
     * indexes this array directly in onPan1 and onToolbarItemSelected.
     */
    private Color colors[] = {
            new Color( 1.0f, 1.0f, 1.0f, 0.5f ),
            new Color( 0.7607843f, 0.7607843f, 0.7607843f, 0.5f ),
            new Color( 0.78431374f, 0.69803923f, 0.7254902f, 0.5f ),
            new Color( 0.93333334f, 0.9137255f, 0.7294118f, 0.5f ),
            new Color( 0.80784315f, 0.89411765f, 0.93333334f, 0.5f ),
    };

    @Override
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_dcolor;
    }

    @Override
    protected int getToolID() {
        return 14;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems( Context applicationContext ) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        for( Color color : colors ) {
            items.add( new ColorToolbarItem( color ) );
        }
        return( items );
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Finds which preset equals the canvas's current mask color. After a pan has changed the
        // alpha, the color may match no preset, and then the first item is selected.
        Color bgColor = quasatroCanvas.getBackgroundMaskColor();
        for( int i = 0; i < colors.length; i++ ) {
            if( bgColor.equals( colors[i]) ) {
                return( i );
            }
        }
        return( 0 );
    }

    @Override
    protected void initCanvases( Canvas parentCanvas ) {
        if( argumentsBundle != null ) {
            // Edits a duplicate of the canvas handed over under "dexposure_canvas", so nothing
            // here touches the parent canvas until Done.
            quasatroCanvas = Canvas.duplicate( argumentsBundle.getLong( "dexposure_canvas" ) );
        }
    }

    @Override
    public void onPan1( PointF delta, PointF point ) {
        // The horizontal drag distance moves the slider, and the slider value divided by 100
        // becomes the alpha; for example, a slider at 75 gives an alpha of 0.75 on the selected
        // preset's RGB.
        setSliderValue( delta.x );
        Color preset = colors[quasatroToolbar.getSelectedItem()];
        Color newColor = new Color( preset.getR(), preset.getG(), preset.getB(), getSliderValue() / 100.0f );
        quasatroCanvas.setBackgroundMaskColor( newColor );
        redraw();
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
    public void onRotate( float angle, PointF centerPos ) {
        quasatroCanvas.rotate( quasatroCanvas.activeIndex(), angle, centerPos, 0, 0, 1.0f);
    }

    @Override
    public void onToolbarItemSelected( QuasatroToolbarItem item, int position, int prevPosition ) {
        // 50 on the slider matches the presets' 0.5 alpha, so the slider agrees with the color
        // applied next.
        setSliderAbsValue( 50 );
        quasatroCanvas.setBackgroundMaskColor( colors[position] );
        redraw();
    }

    @Override
    public void onToolbarMenuClicked( MenuItem item ) {
        super.onToolbarMenuClicked( item );
        if( item.getItemId() == R.id.tool_done ) {
            Canvas parentCanvas = communicator.getParentCanvas();
            // Copies the result into the parent canvas by layer index, so both canvases must hold
            // the same layers in the same order.
            parentCanvas.setBackgroundMaskColor( quasatroCanvas.getBackgroundMaskColor() );
            for( int i = 0; i < quasatroCanvas.layersCount(); i++ ) {
                parentCanvas.layerAtIndex( i ).applyQuad( quasatroCanvas.layerAtIndex( i ) );
            }
            communicator.createTransition( null, TransitionMode.POP, null );
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // Keeps an existing mask color, including its alpha, and otherwise falls back to the first
        // preset. Setting it in both cases guarantees the canvas has a mask before any pan.
        Color defColor = colors[0];
        if( quasatroCanvas.hasBackgroundMask() ) {
            defColor = quasatroCanvas.getBackgroundMaskColor();
        }
        quasatroCanvas.setBackgroundMaskColor( defColor );

        popper.initViews( new int[]{
                R.id.top_toolbar,
        }, new int[]{
                R.id.quasatro_toolbar,
        } );

        // Starts the slider from the mask's alpha, so an alpha of 0.5 shows as 50.
        setSliderAbsValue( defColor.getA() * 100.0f );
    }
}
