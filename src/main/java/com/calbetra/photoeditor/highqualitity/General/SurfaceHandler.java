/*
 * Connects a TextureView's surface texture to the engine Window so the Renderer can draw the whole
 * canvas or a single layer into it. The TextureView callbacks and the activity's initSurface and
 * releaseSurface calls keep the window's texture current. Every draw first checks that the window
 * is valid.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.Window;
import us.quasatro.eagle.Image;

/**
 * MainActivity's drawing surface: a TextureView under the other views of canvas_wrapper, whose
 * texture backs the engine Window the renderer draws into. MainActivity hears each new window
 * frame through Window.WindowListener.
 */
public class SurfaceHandler implements TextureView.SurfaceTextureListener {

    /**
     * Valid only while it holds a texture; update(null) takes the texture away.
     */
    private final Window window;
    private final TextureView textureView;

    public SurfaceHandler(MainActivity activity) {
        window = new Window(activity);
        textureView = new TextureView(activity);
        // Transparent pixels show the canvas_wrapper background (black, or the cut preview's
        // chessboard).
        textureView.setOpaque(false);
        // The listener is set before the view is attached, and index 0 places the view beneath the
        // other children of canvas_wrapper.
        textureView.setSurfaceTextureListener(this);
        ((ViewGroup) activity.findViewById(R.id.canvas_wrapper)).addView(textureView, 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RectF canvasFrame() {
        return window.canvasFrame();
    }

    /**
     * Draws are dropped while there is no surface (before the first texture and after onPause).
     */
    public void drawCanvas(Canvas canvas) {
        if (window.isValid()) {
            Renderer.renderCanvas(canvas, window);
        }
    }

    public void drawLayer(Layer layer, Image image, LayerDisplayMode mode) {
        if (window.isValid()) {
            Renderer.renderLayer(layer, image, window, mode);
        }
    }

    /**
     * The texture outlives a pause, so on resume the window is rebuilt from it; the first texture
     * arrives later through onSurfaceTextureAvailable.
     */
    public void initSurface() {
        if (textureView.isAvailable()) {
            window.update(textureView.getSurfaceTexture());
        }
    }

    /**
     * Clears the texture, so window.isValid fails and draws are dropped until initSurface or a new
     * texture arrives.
     */
    public void releaseSurface() {
        window.update(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        window.update(texture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // A resize rebuilds the window from the texture at its new size.
        window.update(texture);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        window.update(null);
        // Returning true lets the TextureView release the texture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
