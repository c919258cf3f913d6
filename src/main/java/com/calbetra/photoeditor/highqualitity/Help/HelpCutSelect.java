/*
 * Shows a sample photo, replays a scripted brush outline around its subject, and paints each
 * stroke into a transparent mask drawn over the photo. Touch callbacks from the base fragment do
 * the drawing. down starts the LinePainter on the current mask with a width taken from rad. Each
 * pan maps the previous and current screen points into image coordinates, draws that segment,
 * makes the painter's result the new cutMask, and redraws. The script is built once the window is
 * known and the views exist, then played by imitateUserInteraction; resetHelp swaps in a fresh
 * mask and painter so a replay starts blank.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.calbetra.photoeditor.highqualitity.Base.HelpEventItem;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.EaglePixelFormat;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;

/**
 * Registers itself in onViewCreated as the pan, down and up listener, so scripted and real touches
 * reach the same drawing code.
 */
public class HelpCutSelect extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener, HelpBaseFragment.OnUpListener {
    /**
     * Screen point of the last down or pan. pan reads it before overwriting it, so a down must
     * come before the first pan.
     */
    private PointF prevPoint;
    /**
     * Brush size in pixels. It sizes helpCircle, the painter width and every scripted offset.
     * Because it is an int, rad / 4 truncates, e.g. 141 gives 35.
     */
    private int rad;
    /**
     * Transparent RGBA8 image the same size as the layer image. Each pan replaces it with the
     * painter's output, and redraw renders it with the layer.
     */
    private Image cutMask;
    /**
     * Recreated in onViewCreated and resetHelp. Its startDraw in down must run before draw in pan.
     */
    private LinePainter painter;
    // Demo outline path, in fractions of the image bounds
    private PointF [] moveCoordinates = {new PointF(0f, 1f),
            new PointF(0f, 0.9848024f),
            new PointF(0f, 0.96960485f),
            new PointF(0f, 0.9544073f),
            new PointF(0f, 0.9392097f),
            new PointF(0f, 0.9240122f),
            new PointF(0f, 0.9088146f),
            new PointF(0f, 0.89361703f),
            new PointF(0f, 0.87841946f),
            new PointF(0f, 0.8690286f),
            new PointF(0.0020826943f, 0.87259614f),
            new PointF(0.02032576f, 0.8724335f),
            new PointF(0.037666693f, 0.8720048f),
            new PointF(0.0541055f, 0.87131f),
            new PointF(0.06964218f, 0.8703491f),
            new PointF(0.08427672f, 0.86912215f),
            new PointF(0.09800914f, 0.8676291f),
            new PointF(0.11083943f, 0.86586994f),
            new PointF(0.12276758f, 0.8638447f),
            new PointF(0.1337936f, 0.8615534f),
            new PointF(0.14391752f, 0.8589959f),
            new PointF(0.15313928f, 0.8561724f),
            new PointF(0.16145892f, 0.8530828f),
            new PointF(0.16887642f, 0.8497271f),
            new PointF(0.17634405f, 0.84334975f),
            new PointF(0.18683967f, 0.82797265f),
            new PointF(0.19741045f, 0.8138196f),
            new PointF(0.20805642f, 0.8008905f),
            new PointF(0.21877757f, 0.78918546f),
            new PointF(0.22957388f, 0.77870446f),
            new PointF(0.24044538f, 0.76944745f),
            new PointF(0.25139204f, 0.7614144f),
            new PointF(0.2624139f, 0.7546055f),
            new PointF(0.27351093f, 0.7490205f),
            new PointF(0.28468314f, 0.7446596f),
            new PointF(0.29593053f, 0.74152267f),
            new PointF(0.3072531f, 0.7396098f),
            new PointF(0.3186508f, 0.73892087f),
            new PointF(0.32637462f, 0.72598785f),
            new PointF(0.32762757f, 0.688336f),
            new PointF(0.33038408f, 0.6533983f),
            new PointF(0.33464414f, 0.62117463f),
            new PointF(0.34040773f, 0.59166515f),
            new PointF(0.3476749f, 0.56486976f),
            new PointF(0.3564456f, 0.54078853f),
            new PointF(0.36671984f, 0.51942146f),
            new PointF(0.37849766f, 0.5007685f),
            new PointF(0.391779f, 0.4848296f),
            new PointF(0.4065639f, 0.47160488f),
            new PointF(0.42285237f, 0.4610943f),
            new PointF(0.44064435f, 0.45329782f),
            new PointF(0.4599399f, 0.44821548f),
            new PointF(0.485465f, 0.44461736f),
            new PointF(0.51563203f, 0.4428109f),
            new PointF(0.5434686f, 0.44457003f),
            new PointF(0.5689746f, 0.44989482f),
            new PointF(0.59215015f, 0.4587852f),
            new PointF(0.6129952f, 0.47124124f),
            new PointF(0.6315097f, 0.48726287f),
            new PointF(0.64769375f, 0.5068501f),
            new PointF(0.6615473f, 0.530003f),
            new PointF(0.6730703f, 0.5567215f),
            new PointF(0.6822629f, 0.5870056f),
            new PointF(0.6891249f, 0.62085533f),
            new PointF(0.69365644f, 0.65827066f),
            new PointF(0.69585747f, 0.69925165f),
            new PointF(0.70814157f, 0.71835536f),
            new PointF(0.7291954f, 0.7186835f),
            new PointF(0.7494223f, 0.72002286f),
            new PointF(0.7688223f, 0.7223733f),
            new PointF(0.7873953f, 0.72573495f),
            new PointF(0.8051414f, 0.73010767f),
            new PointF(0.82206047f, 0.7354916f),
            new PointF(0.83815265f, 0.7418866f),
            new PointF(0.8534178f, 0.74929285f),
            new PointF(0.8678561f, 0.75771016f),
            new PointF(0.8814674f, 0.76713866f),
            new PointF(0.8942517f, 0.7775783f),
            new PointF(0.9062091f, 0.7890291f),
            new PointF(0.91733956f, 0.801491f),
            new PointF(0.926301f, 0.80584604f),
            new PointF(0.9339524f, 0.8057219f),
            new PointF(0.94100237f, 0.80549127f),
            new PointF(0.97887325f, 0.8448011f),
            new PointF(0.97887325f, 0.869518f),
            new PointF(0.97887325f, 0.8921062f),
            new PointF(0.97887325f, 0.9125656f),
            new PointF(0.97887325f, 0.93089634f),
            new PointF(0.97887325f, 0.9470983f),
            new PointF(0.97887325f, 0.96117157f),
            new PointF(0.97887325f, 0.9731161f),
            new PointF(0.97887325f, 0.9829319f),
            new PointF(0.97887325f, 0.99061894f),
            new PointF(0.97887325f, 0.9961773f),
            new PointF(0.97887325f, 0.9996069f),
            new PointF(0.97887325f, 1.0009078f),
            new PointF(0.8575869f, 1.000921f),
            new PointF(0.81592023f, 1.000921f),
            new PointF(0.7742536f, 1.000921f),
            new PointF(0.73072493f, 1.000921f),
            new PointF(0.6890583f, 1.000921f),
            new PointF(0.6473916f, 1.000921f),
            new PointF(0.60572493f, 1.000921f),
            new PointF(0.56401193f, 1.000921f),
            new PointF(0.5223916f, 1.000921f),
            new PointF(0.5074479f, 1.000921f),
            new PointF(0.4110328f, 1.000921f),
            new PointF(0.32476664f, 1.000921f),
            new PointF(0.24864946f, 1.000921f),
            new PointF(0.18268123f, 1.000921f),
            new PointF(0.12686197f, 1.000921f),
            new PointF(0.08119166f, 1.000921f),
            new PointF(0.04567031f, 1.000921f),
            new PointF(0.020297915f, 1.000921f)};

    /**
     * Builds a canvas with one layer holding the sample drawable decoded to a bitmap.
     * onViewCreated and resetHelp size the mask from this image.
     */
    @Override
    protected Canvas initHelpCanvas() {
        Canvas canvas = new Canvas();
        canvas.setLayer(new Layer());
        canvas.setLayerImage(-1, Image.createFromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl_resized)));
        return canvas;
    }

    /**
     * Adds brush, fill, erase and a toggleable preview item in that order, and returns 0.
     */
    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> itemsList) {
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_brush, getString(R.string.Brush)));
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_fill, getString(R.string.Fill)));
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_erase,getString(R.string.Erase)));
        itemsList.add(new RegularToolbarItem(R.mipmap.ic_preview, getString(R.string.Preview), QuasatroToolbar.MODE_TOGGLEABLE, 0));
        return 0;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);

        setHelpText(rootView, getResources().getString(R.string.draw_a_line_around_the_image_you_want_to_cut_for_automatic_edits_to_work_you_must_fill_in_all_the_ga), getResources().getString(R.string.smart_selection));

        // At 3x density with a 20 px minimum brush dimension this is 165 + 20 = 185.
        rad = (int) Bridge.dpToPixel(55) + QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_min_size);
        // Starts with every channel at 0. It must match the layer image size because pan draws in
        // image coordinates.
        cutMask = Image.create(helpCanvas.layer().image().width(), helpCanvas.layer().image().height(), EaglePixelFormat.RGBA8.getValue(), new Color(0f, 0f, 0f, 0f));
        painter = new LinePainter();
        helpCircle.setLayoutParams(new RelativeLayout.LayoutParams(rad, rad));
        SeekBar slider = (SeekBar) rootView.findViewById(R.id.brush_size);
        LinearLayout brushWrapper = (LinearLayout)rootView.findViewById(R.id.brush_wrapper);
        brushWrapper.setVisibility(View.VISIBLE);

        // The slider range ends at the maximum cut brush dimension and the thumb starts halfway,
        // e.g. max 100 gives progress 50.
        slider.setMax(QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.cut_brush_max_size));
        slider.setProgress(slider.getMax()/2);
    }

    /**
     * The script is built only while eventList is null or empty, so later window updates keep the
     * existing script.
     */
    @Override
    public void onWindowUpdated(RectF newWindowRect) {
        super.onWindowUpdated(newWindowRect);
        if (eventList == null || eventList.isEmpty())
            initEventList();
    }

    @Override
    public void pan(PointF point) {
        // pointLocation maps screen points into the layer's image coordinates, which the mask
        // shares.
        PointF prevPointImage = helpCanvas.layer().pointLocation(prevPoint);
        PointF currPointImage = helpCanvas.layer().pointLocation(point);
        // Stored before drawing so the next pan continues from this point.
        prevPoint = point;
        painter.draw(prevPointImage, currPointImage);
        // Because the output becomes the mask, the next down starts from everything drawn so far.
        cutMask = painter.result();
        redraw();
    }

    /**
     * The stroke width is rad divided by four times the layer scale, e.g. rad 140 at scale 1 gives
     * 35. A larger scale gives a thinner width.
     */
    @Override
    public void down(PointF point, boolean changeActive) {
        painter.startDraw(cutMask, false, rad / (helpCanvas.layer().scale() * 4), 0f);
        prevPoint = point;
    }

    /**
     * Nothing happens on release. The mask keeps the stroke, and the next down restarts the
     * painter on it.
     */
    @Override
    public void up(PointF point, boolean changeActive) {

    }

    @Override
    protected void redraw() {
        super.redraw();
        // The overlay is skipped until the mask, the canvas and a valid window all exist, e.g. for
        // any redraw before onViewCreated has created cutMask.
        if ((cutMask != null) && (helpCanvas != null) && (helpWindow.isValid())) {
            Renderer.renderLayer(helpCanvas.layer(), cutMask, helpWindow, LayerDisplayMode.standard);
        }
    }

    /**
     * Drops the painted strokes by creating a new transparent mask and painter, stores 30 under
     * the help brush size key, then redraws.
     */
    @Override
    public void resetHelp() {
        super.resetHelp();
        cutMask = Image.create(helpCanvas.layer().image().width(), helpCanvas.layer().image().height(), EaglePixelFormat.RGBA8.getValue(), new Color(0f, 0f, 0f, 0f));
        painter = new LinePainter();
        PrefWrapper.set("key_cut_brush_size_help", 30);
        redraw();
    }

    /**
     * Builds the gesture script from the current image bounds and starts playback at event 0. x is
     * offsetX plus a fraction of the width, and y is a fraction of the height. The toolbar height
     * is added to y for the first two events and to the offset's y for the rest.
     */
    private void init() {
        RectF imageRect = helpCanvas.layer().boundingRect();
        float width = imageRect.width();
        float height = imageRect.height();
        float offsetX = imageRect.left;

        // Opening event at the centre of the canvas view.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, canvasView.getWidth() / 2, canvasView.getHeight() / 2 + topToolbar.getHeight(), 1000, new PointF(-rad / 4, -rad / 4), false));
        // The true flag marks the UP placed at the same point just before each stroke's DOWN; the
        // same pattern repeats before the other two strokes.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, offsetX + moveCoordinates[0].x * width, moveCoordinates[0].y * height + topToolbar.getHeight(), 500, new PointF(-rad / 4, -rad / 4), true));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, offsetX + moveCoordinates[0].x * width, moveCoordinates[0].y * height, 10, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));
        // The main stroke follows moveCoordinates in order. It climbs the left edge from (0,1),
        // arcs over the top near y 0.44, descends the right side at x 0.979 and returns along the
        // bottom. The y values of 1.000921 land just past the bounds' height.
        for (int i = 0; i < moveCoordinates.length; i++)
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, offsetX + moveCoordinates[i].x * width, moveCoordinates[i].y * height, 10, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));
        // The stroke ends on the last path point with an offset of half rad rather than a quarter.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, offsetX + moveCoordinates[moveCoordinates.length-1].x * width, moveCoordinates[moveCoordinates.length-1].y * height, 1000, new PointF(-rad / 2, -rad / 2 + topToolbar.getHeight()), false));

        // The second stroke is a short, nearly vertical line rising from the bottom edge. x grows
        // by a fixed 0.5 px while the bound scales with width. For width 500 it runs from 166 to
        // 173 in 15 points with y from 5 to 75. That leaves x at 173.5 and y at 80, so the closing
        // UP lands at 168.5, height - 80.
        float x = 166*width/500;
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, offsetX + x, height, 100, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), true));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, offsetX + x, height, 1, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));
        float y = 5;
        for (; x <= 173*width/500; y += 5, x += 0.5) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, offsetX + x, height - y, 30, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));
        }
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, offsetX + x-5, height - y, 1000, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));

        // The third stroke starts on the bottom edge at 3.1/3.7 of the width, about 0.84, and
        // moves up and to the left, with x shifting half as far as y. With height 400 the loop
        // runs while y < 60, giving 11 points for y from 5 to 55. y ends at 60, so the UP sits at
        // x - 30, height - 65.
        x = 3.1f*width/3.7f;
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, offsetX + x, height, 100, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), true));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, null, offsetX + x, height, 1, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));
        for (y = 5; y < height-(0.85*height); y += 5) {
            eventList.add(new HelpEventItem(MotionEvent.ACTION_MOVE, null, offsetX + x-(y/2), height - y, 30, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));
        }
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, null, offsetX + x-(y/2), height - y-5, 1000, new PointF(-rad / 4, -rad / 4 + topToolbar.getHeight()), false));

        // Presses the top toolbar 30 dp in from its right end at mid-height, passing the toolbar
        // view itself. A DOWN is followed by two UPs.
        eventList.add(new HelpEventItem(MotionEvent.ACTION_DOWN, topToolbar, topToolbar.getWidth() - Bridge.dpToPixel(30), (topToolbar.getHeight()) / 2, 50,  new PointF(0, 0), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, topToolbar, topToolbar.getWidth() - Bridge.dpToPixel(30), (topToolbar.getHeight()) / 2, 1000,  new PointF(0, 0), false));
        eventList.add(new HelpEventItem(MotionEvent.ACTION_UP, topToolbar, topToolbar.getWidth() - Bridge.dpToPixel(30), (topToolbar.getHeight()) / 2, 1000,  new PointF(0, 0), false));

        // Playback is started only after eventList is fully built.
        activeEvent = 0;
        imitateUserInteraction(true);
    }

    @Override
    public void initEventList() {
        // The views and toolbar may not exist yet, so the check keeps re-posting itself every 10
        // ms until they exist, the toolbar has children and the fragment has a context; removeAll
        // stops it.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (quasatroToolbar == null || quasatroToolbar.getChildCount() <= 0 || helpCircle == null || canvasView == null || getContext() == null) {
                    initEventList();
                    return;
                }
                // Clearing first keeps a rebuild from appending a second copy of the script.
                eventList.clear();
                // The help brush size preference is set to 30 before every build, as resetHelp
                // also does.
                PrefWrapper.set("key_cut_brush_size_help", 30);
                init();
            }
        }, 10);
    }

    /**
     * The title shows the Cut string and the apply button reads Next.
     */
    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Cut));
        applyNextTitle.setText(getResources().getString(R.string.Next));
    }
}
