/*
 * Runs a scripted demonstration of the drop-shadow tool on a bundled photo with a shadow mask
 * layer. The first onWindowUpdated with no queued events sets shadow alpha 0.5 on the active
 * layer. It also creates the ShadowContour overlay and the reference quad from the layer bounds,
 * then starts initEventList. Once the views exist, initContour rebuilds the contour from quad, and
 * init queues a move drag, an Opacity swipe and a Blur swipe, each after a tap on a toolbar child.
 * pan dispatches on the selected toolbar item and records prevPos, which move mode needs to turn
 * positions into deltas.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.HelpEventItem;
import com.calbetra.photoeditor.highqualitity.Overlays.ShadowContour;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Tools.ShadowFragment;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.Quad;
import us.quasatro.eagle.Image;

public class HelpShadow extends HelpBaseFragment implements HelpBaseFragment.OnPanListener, HelpBaseFragment.OnDownListener,  HelpBaseFragment.OnUpListener {

    /**
     * Overlay drawable for the shadow quad. initContour rebuilds it only when it already exists,
     * so it is first created in onWindowUpdated.
     */
    protected ShadowContour contour;
    /**
     * Reference quad built from the layer's bounding rect. initContour makes a new Quad from it on
     * every reset, and pan never changes it.
     */
    private Quad quad;

    /**
     * Last pan position. Move mode shifts the shadow by pos - prevPos, so prevPos is reset to the
     * midpoint of ll and lr whenever the contour is rebuilt.
     */
    private PointF prevPos;

    private void init() {


        // The bounds of layer 0 limit the drag: x moves at most half the layer width right of the
        // start, and y runs to half a layer height plus 60 below the bottom.
        final RectF layerRect = helpCanvas.layerAtIndex(0).boundingRect();


        HelpEventItem eventItem;

        // min + (max - min)/2 is the midpoint of ll and lr in each axis; for example, x values 100
        // and 500 give 300, whichever corner holds the larger value.
        final PointF quadCenter = new PointF((Math.min(quad.ll().x , quad.lr().x) + ((Math.max(quad.ll().x , quad.lr().x) - Math.min(quad.ll().x , quad.lr().x)) / 2))
                , (Math.min(quad.ll().y , quad.lr().y) + ((Math.max(quad.ll().y , quad.lr().y) - Math.min(quad.ll().y, quad.lr().y)) / 2)) );
        prevPos = new PointF(quadCenter.x, quadCenter.y);
        float xBound = quadCenter.x + layerRect.width()/2;     //move x in layer bounds


        // move
        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN, null, quadCenter.x, quadCenter.y, 50, new PointF(0, 0), false);
        eventList.add(eventItem);
        // Tap on the quad point. This release passes true as its last argument, unlike every other
        // event in the script.
        eventItem = new HelpEventItem(MotionEvent.ACTION_UP, null, quadCenter.x, quadCenter.y, 1000, new PointF(0, 0), true);
        eventList.add(eventItem);

        float step = 10;
        // Clamp: start.x + step, or xBound once that sum would pass it.
        float x = quadCenter.x + step <= xBound ? quadCenter.x + step : xBound;

        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN, null,x, quadCenter.y, 200, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        float i;
        // y rises by 30 per move while step grows by 20. With center x 300 and xBound 500, x goes
        // 310, 330, ... 490 and then stays at 500. i is declared outside the loop, so the final
        // release uses the first y past the limit.
        for (i = quadCenter.y; i <= layerRect.bottom + (layerRect.bottom-layerRect.top)/2 + 60; i += 30) {
            x = quadCenter.x + step <= xBound ? quadCenter.x + step : xBound;

            eventItem = new HelpEventItem(MotionEvent.ACTION_MOVE, null, x, i, 50, new PointF(canvasView.getX(), canvasView.getY()), false);
            eventList.add(eventItem);
            step += 20;
        }

        x = quadCenter.x + step <= xBound ? quadCenter.x + step : xBound;

        eventItem = new HelpEventItem(MotionEvent.ACTION_UP, null, x, i, 1000, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);


        // Toolbar children follow the order added in initQuasatroToolbar, so child 1 is Opacity.
        // The tap lands on its horizontal center.
        View item = quasatroToolbar.getChildAt(1);

        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, item.getX() + item.getWidth()/2, 0, 200, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() *2), false);
        eventList.add(eventItem);
        eventItem = new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, item.getX() + item.getWidth()/2, 0, 1000, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() *2 ), false);
        eventList.add(eventItem);


        // opacity
        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN,null, width / 2.0F, height / 2.0F, 200, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        // Drags from the center to three quarters of the width, so in Opacity mode pan ends near
        // alpha 0.75.
        for (float panX = width / 2.0F; panX <= width * 3/4; panX += width / 80.0F) {
            eventItem = new HelpEventItem(MotionEvent.ACTION_MOVE,null, panX, height / 2.0F, 10, new PointF(canvasView.getX(), canvasView.getY()), false);
            eventList.add(eventItem);
        }

        eventItem = new HelpEventItem(MotionEvent.ACTION_UP,null, width * 3/4, height / 2.0F, 1000, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        // Child 2 is Blur, the third item added in initQuasatroToolbar.
        item = quasatroToolbar.getChildAt(2);

        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN, quasatroToolbar, item.getX() + item.getWidth()/2, 0, 200, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() *2), false);
        eventList.add(eventItem);
        eventItem = new HelpEventItem(MotionEvent.ACTION_UP, quasatroToolbar, item.getX() + item.getWidth()/2, 0, 1000, new PointF(quasatroToolbar.getX(), height - quasatroToolbar.getHeight() *2 ), false);
        eventList.add(eventItem);


        // blur
        eventItem = new HelpEventItem(MotionEvent.ACTION_DOWN,null, width / 2.0F, height / 2.0F, 200, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        // Ends at five sixths of the width. Blur mode sets x/(2·width), so this reaches about 0.42
        // while the slider reads about 83.
        for (float panX = width / 2.0F; panX <= width * 5/6; panX += width / 80.0F) {
            eventItem = new HelpEventItem(MotionEvent.ACTION_MOVE,null, panX, height / 2.0F, 10, new PointF(canvasView.getX(), canvasView.getY()), false);
            eventList.add(eventItem);
        }

        eventItem = new HelpEventItem(MotionEvent.ACTION_UP,null, width * 5/6, height / 2.0F, 1000, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);

        eventItem = new HelpEventItem(MotionEvent.ACTION_UP,null, width * 5/6, height / 2.0F, 2000, new PointF(canvasView.getX(), canvasView.getY()), false);
        eventList.add(eventItem);


        activeEvent = 0;
        imitateUserInteraction(false);
    }
    /**
     * Acts only once contour exists. It swaps the overlay drawable for a new ShadowContour and
     * passes the same new Quad to both the contour and layer 0's shadow quad, then redraws and
     * resets prevPos to the midpoint of ll and lr.
     */
    private void initContour() {
        if (contour != null) {
            canvasOverlay.removeDrawable(contour);
            Quad q = new Quad(quad);
            contour = new ShadowContour(q);
            helpCanvas.layerAtIndex(0).setShadowQuad(q);
            canvasOverlay.addDrawable(contour);
            redraw();

            PointF quadCenter = new PointF((Math.min(quad.ll().x , quad.lr().x) + ((Math.max(quad.ll().x , quad.lr().x) - Math.min(quad.ll().x , quad.lr().x)) / 2))
                    , (Math.min(quad.ll().y, quad.lr().y) + ((Math.max(quad.ll().y, quad.lr().y) - Math.min(quad.ll().y, quad.lr().y)) / 2)));
            prevPos = new PointF(quadCenter.x, quadCenter.y);
        }
    }

    @Override
    public void down(PointF pos, boolean onOverlay) {}

    @Override
    public void initEventList() {
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((quasatroToolbar == null || quasatroToolbar.getChildCount() <= 0 || helpCircle == null || canvasView == null) || getContext() == null) {
                    //window not ready yet or toolbar not inflated yet
                    initEventList();
                } else {
                    // reset contour
                    initContour();

                    // Clearing first keeps a repeated run from appending a second script.
                    eventList.clear();
                    init();
                }
            }
        }, 10);
    }

    /**
     * Puts the photo on the base layer and fits the shadow mask into a rect derived from fractions
     * of the layer size.
     */
    @Override
    protected Canvas initHelpCanvas() {
        Canvas canvas = new Canvas();
        Layer layer = new Layer();
        canvas.setLayer(layer);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources() , R.drawable.comp_new_resized);
        Image image = Image.createFromBitmap(bitmap);
        canvas.setLayerImage(-1, image);

        //shadow bounds
        RectF layerRect = layer.boundingRect();
        float widthRatio = 0.5273f;
        float heightRatio = 0.3627f;
        // For a 1000×800 layer at left 0, the rect is left 90.6, top 358.24, right 617.9, bottom
        // 648.4. Top and bottom are computed from the height alone, not offset by layerRect.top.
        RectF shadowRect = new RectF(layerRect.left + layerRect.width()*0.0906f,
                layerRect.height()*0.4478f ,
                layerRect.left + layerRect.width()*0.0906f + layerRect.width()*widthRatio,
                layerRect.height()*0.4478f + layerRect.height()*heightRatio);

        // mask
        int layerId = canvas.addLayer(new ImageLayer());
        bitmap = BitmapFactory.decodeResource(getResources() , R.drawable.shadow_mask);
        image = Image.createFromBitmap(bitmap);
        canvas.setLayerImage(layerId, image);
        canvas.transformToRect(layerId, shadowRect, true);

        return canvas;
    }

    @Override
    protected int initQuasatroToolbar(List<QuasatroToolbarItem> items) {
        // Order matters: init taps children 1 and 2 as Opacity and Blur, and resetHelp selects
        // index 0.
        items.add(new RegularToolbarItem(R.mipmap.icn_move, this.getString(R.string.Move)));
        items.add(new RegularToolbarItem(R.mipmap.icn_opacity, this.getString(R.string.Opacity)));
        items.add(new RegularToolbarItem(R.mipmap.icn_add_blur, this.getString(R.string.Blur)));
        return 0;

    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int selectedPosition) {
        // Matches items by display name: Opacity and Blur start the slider at 50, and any other
        // item starts it at 0.
        if (item.getName().equals(this.getString(R.string.Opacity))) {
            setSliderAbsValue(50);
        } else if (item.getName().equals(this.getString(R.string.Blur))) {
            setSliderAbsValue(50);
        } else {
            setSliderAbsValue(0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPanListener(this);
        initDownListener(this);
        initUpListener(this);

        setHelpText(view, getResources().getString(R.string.adjust_the_rectangle_to_create_shadow_shapes_adjust_the_strength_of_a_shadow_by_using_the_opacity_an),
                getResources().getString(R.string.drop_shadow));
    }

    @Override
    public void onWindowUpdated(RectF rect) {
        super.onWindowUpdated(rect);
        // The empty check keeps later window updates from re-initializing the shadow and adding a
        // second contour to the overlay.
        if (eventList == null || eventList.isEmpty()) {
            ImageLayer layer = helpCanvas.activeLayer();
            layer.setShadowAlpha(0.5f);
            layer.initShadow();

            RectF rectF = layer.boundingRect();
            // contour and quad get separate Quad objects built from the same rect, so quad stays
            // the source for later resets.
            contour = new ShadowContour(new Quad(rectF));
            quad = new Quad(rectF);

            canvasOverlay.addDrawable(contour);
            //do not init event list second time after mask became visible
            initEventList();
        }
    }

    @Override
    public void pan(PointF pos) {

        // Move mode shifts the anchor vertexes of layer 0's shadow by the delta since prevPos,
        // then copies the layer's shadow quad back into the contour.
        if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_MOVE) {
            int[] anchorVertexes = contour.getAnchorVertexes();
            helpCanvas.layerAtIndex(0).moveShadow(anchorVertexes, new PointF(pos.x - prevPos.x, pos.y - prevPos.y));
            contour.setQuad(helpCanvas.layerAtIndex(0).shadowQuad());
            canvasOverlay.invalidate();
        } else if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_OPACITY) {
            // Opacity maps x linearly: x = width/2 gives slider 50 and alpha 0.5.
            setSliderAbsValue(pos.x / width * 100);
            helpCanvas.layerAtIndex(0).setShadowAlpha(pos.x / width);
        } else if (quasatroToolbar.getSelectedItem() == ShadowFragment.MODE_BLUR) {
            setSliderAbsValue(pos.x / width * 100);
            // Blur uses half the ratio: x = width gives slider 100 but blur 0.5. This branch
            // writes to the active layer, while the other modes write to layer 0.
            helpCanvas.activeLayer().setShadowBlur(pos.x / (width * 2));
        }
        // Updated in every mode, so a move after an opacity or blur swipe measures from that
        // swipe's last point.
        prevPos = pos;
        redraw();
    }

    @Override
    public void resetHelp() {
        super.resetHelp();
        quasatroToolbar.setSelectedItem(0);                //default Shadow/Move toolbar item
        helpCanvas.layerAtIndex(0).setShadowAlpha(0.5f);    //opacity default opacity value is 0.5f
        // The guard skips the contour rebuild until onWindowUpdated has created the contour.
        if (contour != null) {
            initContour();
        }
    }

    @Override
    protected void setTitle() {
        toolbarTitle.setText(getResources().getString(R.string.Shadow));
        applyNextTitle.setText(getResources().getString(R.string.Apply));
    }

    @Override
    public void up(PointF pos, boolean onOverlay) {
        // A release on the overlay sets the contour anchor at that point and returns the slider
        // and title to the Shadow state.
        if (onOverlay) {
            contour.setAnchor(pos);
            setSliderAbsValue(0);
            toolbarTitle.setText(getResources().getString(R.string.Shadow));
        }
    }
}
