/*
 * Builds a labelled slider from view_seek_bar: a SeekBar beside a toolbar of repeated buttons, set
 * up from SeekBarOptions attributes. The SeekBar runs from 0 to seekMax - seekMin, and setProgress
 * and getProgress shift by seekMin so callers work on the min..max scale. While the user drags, a
 * BrushCircleDrawer is added to the CanvasOverlay as a live preview and removed on release. On
 * release the raw progress is saved under seekerKey and the listener is told. init must supply the
 * overlay before any preview or saving happens.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.Overlays.BrushCircleDrawer;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.List;

import quasatro.R;

public class QuasatroSeekBar extends RelativeLayout {
    private QuasatroSeekBarListener seekBarListener;
    private CanvasOverlay canvasOverlay;
    private BrushCircleDrawer brushCircleDrawer;
    /**
     * Fixed preview radius in gradient mode, where the slider sets strength instead of size.
     */
    private float gradientRadius;
    // 0 draws a plain circle, 1 draws a gradient
    private int mode = BrushCircleDrawer.NORMAL;

    private int seekerMin;
    private int seekerMax;
    private String seekerKey;
    private SeekBar seekBar;
    private RegularToolbar regularToolbar;

    public interface QuasatroSeekBarListener {
        void onSeekerButtonClicked(boolean value);
    }

    public QuasatroSeekBar(Context context) {
        super(context, null);
    }

    public QuasatroSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarOptions, 0, 0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View inflatedView = inflater.inflate(com.calbetra.photoeditor.highqualitity.R.layout.view_seek_bar, this, true);

        String displayText = typedArray.getString(R.styleable.SeekBarOptions_seekButtonText);
        int drawable = typedArray.getResourceId(R.styleable.SeekBarOptions_seekButtonIcon, 0);
        int numberOption = typedArray.getInteger(R.styleable.SeekBarOptions_seekButtonCount, 0);
        int startOption = typedArray.getInteger(R.styleable.SeekBarOptions_seekButtonMode, 1);
        seekerKey = typedArray.getString(R.styleable.SeekBarOptions_seekKey);

        // The seeker wrapper gets weight one less than the button count; for example, 3 buttons
        // give it weight 2.
        LinearLayout layoutForSeeker = inflatedView.findViewById(com.calbetra.photoeditor.highqualitity.R.id.quasatro_seeker_wrapper);
        ((LinearLayout.LayoutParams) layoutForSeeker.getLayoutParams()).weight = numberOption - 1;

        seekBar = inflatedView.findViewById(com.calbetra.photoeditor.highqualitity.R.id.quasatro_seeker);

        // Example: min 10 and max 60 give a SeekBar range of 0..50.
        seekerMax = typedArray.getDimensionPixelSize(R.styleable.SeekBarOptions_seekMax, 0);
        seekerMin = typedArray.getDimensionPixelSize(R.styleable.SeekBarOptions_seekMin, 0);

        seekBar.setMax(seekerMax - seekerMin);

        // The stored value is the raw 0-based progress. When nothing is stored, the slider starts
        // at half the span, 25 in the example, which getProgress reports as 35.
        seekBar.setProgress(PrefWrapper.get(seekerKey, seekBar.getMax() / 2));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The drawer exists only between touch start and stop with an overlay set, so
                // setProgress calls outside a drag draw nothing.
                if (brushCircleDrawer != null) {
                    if (mode == BrushCircleDrawer.NORMAL) {
                        // Normal mode: raw 20 with min 10 gives a preview radius of 30.
                        progress += seekerMin;
                        brushCircleDrawer.setRadius(progress);
                    } else {
                        // Gradient mode: strength falls as the slider moves right, from
                        // BRUSH_STRENGTH_MAX at the left end to 0 at the right end.
                        float strongness = progress * QuasatroConstants.BRUSH_STRENGTH_MAX / seekBar.getMax();
                        // progress is value between 0 and this.max
                        brushCircleDrawer.setRadius(gradientRadius);
                        brushCircleDrawer.setStrength(QuasatroConstants.BRUSH_STRENGTH_MAX - strongness);
                    }

                    canvasOverlay.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (canvasOverlay != null) {
                    // A new drawer is built for each drag with the current mode, so
                    // setGradientRadius takes effect on the next touch.
                    brushCircleDrawer = new BrushCircleDrawer(canvasOverlay, mode);
                    canvasOverlay.addDrawable(brushCircleDrawer);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving and notifying sit inside the overlay check, so before init a release
                // neither stores the value nor calls the listener.
                if (canvasOverlay != null) {
                    canvasOverlay.removeDrawable(brushCircleDrawer);
                    brushCircleDrawer = null;
                    PrefWrapper.set(seekerKey, seekBar.getProgress());
                    if (seekBarListener != null) {
                        seekBarListener.onSeekerButtonClicked(true);
                    }
                }
            }
        });

        regularToolbar = inflatedView.findViewById(com.calbetra.photoeditor.highqualitity.R.id.quasatro_toolbar_seeker);
        RegularToolbarItem buttonItem = new RegularToolbarItem(
                drawable,
                displayText,
                startOption,
                0);

        List<QuasatroToolbarItem> toolbarItems = new ArrayList<>();
        for (int i = 0; i < numberOption; i++)
            toolbarItems.add(buttonItem);

        regularToolbar.init(toolbarItems, 0, null, false);

        // Any button press reports true to the listener, the same as a finished drag; the position
        // is not passed on.
        regularToolbar.setClickListener(new QuasatroToolbar.QuasatroToolbarListener() {
            @Override
            public void onToolbarItemSelected(QuasatroToolbarItem buttonItem, int position, int previousPosition) {
                if (seekBarListener != null) {
                    seekBarListener.onSeekerButtonClicked(true);
                }
            }
        });

        typedArray.recycle();
    }

    /**
     * Example: 35 with min 10 sets raw progress 25.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress - seekerMin);
    }

    public int getProgress() {
        return seekBar.getProgress() + seekerMin;
    }

    /**
     * The position along the span, 0..1; with min 10 and max 60 at the right end this is 50 / 50.
     */
    public float getRelativeProgress() {
        return (float) seekBar.getProgress() / seekBar.getMax();
    }

    /**
     * Example: a value of 35 with ratio 2 gives 17.5.
     */
    public float getRadius(float ratio) {
        return getProgress() / ratio;
    }

    public void init(CanvasOverlay canvasOverlay, QuasatroSeekBarListener seekBarListener) {
        this.canvasOverlay = canvasOverlay;
        this.seekBarListener = seekBarListener;
    }

    /**
     * No method in this class sets mode back to NORMAL.
     */
    public void setGradientRadius(float radius) {
        mode = BrushCircleDrawer.GRADIENT;
        gradientRadius = radius;
    }

}
