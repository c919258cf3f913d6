/*
 * Drives the editor's home screen: it routes touch gestures to move, zoom and rotate the active
 * layer, opens tools from the bottom toolbar, and manages layers through the drawer, a long-press
 * removal overlay and layer-adding dialogs. Canvas changes are recorded as state objects in the
 * application-wide history, and updateUI then refreshes the revert state, the cut contour overlay
 * and the drawing. A gesture starts in onDown, which snapshots the layers' quad state, and ends in
 * onUp, which commits that snapshot only if a pan, pinch or rotate arrived in between. For non-pro
 * users, adding foreground layers and cloning non-text layers first pass through validateAction,
 * and a failure opens the BecomePro screen.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.Pickable;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.Billing.BecomePro;
import com.calbetra.photoeditor.highqualitity.Dialogs.LayerAddingDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.QuasatroDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.SessionDialog;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerFragment;
import com.calbetra.photoeditor.highqualitity.LayersMenu.LayerEditFragment;
import com.calbetra.photoeditor.highqualitity.LayersMenu.LayersDrawer;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.Overlays.LayerContour;
import com.calbetra.photoeditor.highqualitity.Overlays.LayerRemover;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Tools.CutCorrectFragment;
import com.calbetra.photoeditor.highqualitity.Tools.CutSelectFragment;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.LayerType;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public class HomeFragment extends EditorFragment implements UIInteraction.OnDownListener, UIInteraction.OnUpListener,
        UIInteraction.OnPan1Listener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener,
        UIInteraction.OnRotateListener, UIInteraction.OnLongPressListener, Pickable, CanvasOverlay.Revertible,
        LayersDrawer.LayersDrawerListener {

    private LayersDrawer layersDrawer;
    private LayerContour layerContour;
    /**
     * Non-null only while the long-press removal overlay is shown; every pan, pinch and rotate
     * handler ignores input during that time, and the next onDown dismisses the overlay.
     */
    private LayerRemover layerRemover;

    /**
     * Counts transform events since the last onDown, so that a plain tap (count 0) adds nothing to
     * history in onUp.
     */
    private int gestureCounter;
    /**
     * Snapshot of all layer quads taken before the gesture moves anything, so history holds the
     * pre-gesture positions that undo goes back to.
     */
    private CombinedState pendingState;

    /**
     * Rebuilds the contour overlay from scratch on each call, so contours of removed or uncut
     * layers never linger. A single LayerContour collects the contours of all layers that have
     * one, and it is attached only if at least one layer had a contour.
     */
    private void checkCutContours() {
        if (layerContour != null) {
            canvasOverlay.removeDrawable(layerContour);
            layerContour = null;
        }
        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            ImageLayer layer = quasatroCanvas.layerAtIndex(i);
            if (layer.hasCutContour()) {
                if (layerContour == null) {
                    layerContour = new LayerContour();
                }
                layerContour.addContour(quasatroCanvas.layer().cutContour(layer));
            }
        }
        if (layerContour != null) {
            canvasOverlay.addDrawable(layerContour);
        }
        canvasOverlay.invalidate();
    }

    private void cloneLayer() {
        // The clone is shifted 20 dp to the right, so it does not sit exactly on top of its
        // source.
        PointF offset = new PointF(Bridge.dpToPixel(20), 0);
        ImageLayer clone = quasatroCanvas.cloneActiveLayer(offset);

        // A null clone means the canvas refused to clone, which the user sees as the
        // all-clones-used message.
        if (clone != null) {
            commitToHistory(new CanvasState(quasatroCanvas, clone));
            if (layersDrawer.isOpen()) {
                layersDrawer.updateLayersList();
            }
        } else {
            communicator.showMessage(getString(R.string.all_clones_used));
        }
    }

    private void commitToHistory(StateBase state) {
        QuasatroApplication.get().commitToHistory(state);
        updateUI();
    }

    /**
     * Shows the image picker; image selects a foreground pick and background tells the picker that
     * a new background is being chosen.
     */
    private void createTransition(boolean image, boolean background, TransitionMode mode) {
        if (communicator != null) {
            communicator.createTransition(ImagePickerFragment.newInstance(image, background),
                    mode, null);
        }
    }

    private void goPro() {
        BecomePro becomePro = new BecomePro();
        becomePro.setEnterTopDown();
        becomePro.setExitTopUp();
        communicator.createTransition(becomePro, TransitionMode.ADD, null);
    }

    private void initLayersDrawer(View view) {
        layersDrawer = view.findViewById(R.id.layer_drawer);
        layersDrawer.setDrawerListener(this);
    }

    private void openImagePicker(boolean foreground, boolean newCanvas) {
        // A new canvas drops the current one and closes the session, then replaces this screen
        // with the picker. Otherwise the picker is added on top, so returning from it lands back
        // here with the canvas intact.
        if (newCanvas) {
            quasatroCanvas = new Canvas();
            QuasatroApplication.get().closeSession();

            createTransition(foreground, true, TransitionMode.REPLACE);
        } else {
            createTransition(foreground, false, TransitionMode.ADD);
        }
    }

    /**
     * Hides the drawer and overlay and fits the canvas to the frame before the tool opens. The
     * transition itself waits until the toolbars finish hiding.
     */
    private void openTool(final Validator.Response response) {
        if (response.getToolClass() != null && communicator != null) {
            layersDrawer.showLayerMenu(false);
            layersDrawer.showFab(false);

            canvasOverlay.setVisibility(View.INVISIBLE);

            quasatroCanvas.transformToRect(-1, communicator.getCanvasFrame(), true);

            hideToolbars(() -> {
                try {
                    ImageLayer activeLayer = quasatroCanvas.activeLayerEx();
                    // A cut-select request on a layer that is already a cutout opens the
                    // correction tool instead; any other tool opens as requested.
                    if (response.getToolClass() != null
                            && activeLayer.isCutout()
                                && response.getToolClass().equals(CutSelectFragment.class)) {
                        communicator.createTransition(EditorFragment.newInstance(CutCorrectFragment.class), TransitionMode.ADD, null);
                    } else {
                        communicator.createTransition(EditorFragment.newInstance(response.getToolClass()), TransitionMode.ADD, null);
                    }
                } catch (Exception e) {
                    L.e("openTool: " + e.getMessage());
                }
            });
        }
    }

    /**
     * Order matters here: the revert state and contour overlay are refreshed first so that the
     * redraw shows them.
     */
    private void updateUI() {
        canvasOverlay.updateRevertible();
        checkCutContours();
        redraw();
    }

    /**
     * Pro users always pass. Others pass only while no layer returned by layerAtIndex is non-text,
     * so text layers never count toward the limit. This reads the application's canvas rather than
     * quasatroCanvas.
     */
    private boolean validateAction() {
        int counter = 0;
        if (QuasatroApplication.get().getInventory().isPro()) {
            return true;
        } else {
            for (int i = 0; i < QuasatroApplication.get().getCanvas().layersCount(); i++) {
                if (QuasatroApplication.get().getCanvas().layerAtIndex(i).getType() != LayerType.text) {
                    counter++;
                }
            }
        }

        // Example: a non-pro canvas with one image layer and one text layer gives counter 1, so
        // the result is false.
        return counter <= 0;
    }

    @Override
    public void addNewLayer(boolean foreground, boolean transparent) {
        // A transparent layer is created immediately, sized like the image of the canvas's
        // layer(). A non-transparent request goes through the image picker instead.
        if (transparent) {
            Image src = quasatroCanvas.layer().image();
            Image clear = Image.createTransparent(src.width(), src.height());
            if (foreground) {
                if (validateAction()) {
                    QuasatroApplication.get().commitToHistory(addForegroundLayer(false, clear));
                } else {
                    goPro();
                }
            } else {
                QuasatroApplication.get().commitToHistory(addBackgroundImage(false, clear));
                communicator.setCanvasBackground(getCanvasBackground());
            }
        } else {
            if (foreground && !validateAction()) {
                goPro();
            } else {
                openImagePicker(foreground, false);
            }
        }

        // The list is refreshed only while the drawer is open; a closed drawer is refreshed when
        // it is next updated.
        if (layersDrawer.isOpen()) {
            layersDrawer.updateLayersList();
        }

        updateUI();
    }

    @Override
    public boolean canRedo() {
        // Redo is possible whenever the history position is below its top entry.
        return !QuasatroApplication.get().getHistory().isTop();
    }

    @Override
    public boolean canUndo() {
        return !QuasatroApplication.get().getHistory().isEmpty();
    }

    protected RectF getFrame() {
        return new RectF(canvasOverlay.getLeft(), canvasOverlay.getTop(),
                canvasOverlay.getRight(), canvasOverlay.getBottom());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    protected int getToolID() {
        return 586206;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        // The last argument of each item is the value passed to Validator and tested in
        // onToolbarItemSelected; list order sets on-screen order, so these values are not
        // sequential.
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.icn_cut, context.getString(R.string.Cut), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.icn_refine, context.getString(R.string.Refine), QuasatroToolbar.MODE_INDIFFERENT, 13));
        items.add(new RegularToolbarItem(R.mipmap.icn_add_blur, context.getString(R.string.Blur), QuasatroToolbar.MODE_INDIFFERENT, 1));
        items.add(new RegularToolbarItem(R.mipmap.icn_grey, context.getString(R.string.Gray), QuasatroToolbar.MODE_INDIFFERENT, 2));
        items.add(new RegularToolbarItem(R.mipmap.icn_filters, context.getString(R.string.Filters), QuasatroToolbar.MODE_INDIFFERENT, 3));
        items.add(new RegularToolbarItem(R.mipmap.icn_adjust, context.getString(R.string.Adjust), QuasatroToolbar.MODE_INDIFFERENT, 4));
        items.add(new RegularToolbarItem(R.mipmap.icn_double_exposure, context.getString(R.string.d_exposure), QuasatroToolbar.MODE_INDIFFERENT, 14));
        items.add(new RegularToolbarItem(R.mipmap.icn_opacity, context.getString(R.string.Blend), QuasatroToolbar.MODE_INDIFFERENT, 9));
        items.add(new RegularToolbarItem(R.mipmap.icn_text, context.getString(R.string.Text), QuasatroToolbar.MODE_INDIFFERENT, 12));
        items.add(new RegularToolbarItem(R.mipmap.icn_crop, context.getString(R.string.Crop), QuasatroToolbar.MODE_INDIFFERENT, 5));
        items.add(new RegularToolbarItem(R.mipmap.icn_clone, context.getString(R.string.Clone), QuasatroToolbar.MODE_INDIFFERENT, 6));
        items.add(new RegularToolbarItem(R.mipmap.icn_shadow, context.getString(R.string.Shadow), QuasatroToolbar.MODE_INDIFFERENT, 7));
        items.add(new RegularToolbarItem(R.mipmap.img_perspective, context.getString(R.string.Perspective), QuasatroToolbar.MODE_INDIFFERENT, 8));
        items.add(new RegularToolbarItem(R.mipmap.icn_flip_h, context.getString(R.string.flip_h), QuasatroToolbar.MODE_INDIFFERENT, 10));
        items.add(new RegularToolbarItem(R.mipmap.icn_flip_v, context.getString(R.string.flip_v), QuasatroToolbar.MODE_INDIFFERENT, 11));
        items.add(new RegularToolbarItem(R.mipmap.icn_refine, context.getString(R.string.Hair), QuasatroToolbar.MODE_INDIFFERENT, 15));

        return items;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = canvas;
    }

    @Override
    public void onActiveChanged(int current, int previous) {
        if (layersDrawer.isOpen()) {
            layersDrawer.onActiveChanged(current);
        }
    }

    /**
     * Called when an editing tool finishes. If it performed changes, every current layer is
     * removed and recorded, the edited canvas's layers are added and recorded, and all of it is
     * committed as one combined history step.
     */
    @Override
    public void onChangesComplete(boolean performed, Canvas canvas) {
        if (performed) {
            CanvasState state;
            CombinedState combined = new CombinedState();

            // The count is read once and index 0 is always removed, because each removal shifts
            // the rest down; with 3 layers this removes index 0 three times.
            int size = quasatroCanvas.layersCount();
            for (int i = 0; i < size; i++) {
                ImageLayer layer = quasatroCanvas.layerAtIndex(0);
                state = new CanvasState(quasatroCanvas, layer);
                combined.append(state);
                quasatroCanvas.removeLayer(0);
            }

            for (int i = 0; i < canvas.layersCount(); i++) {
                ImageLayer layer = canvas.layerAtIndex(i);
                state = new CanvasState(quasatroCanvas, layer);
                combined.append(state);
                quasatroCanvas.addLayer(layer);
            }
            // The background's state is recorded before setLayer swaps in the edited background,
            // so undo can restore the old one.
            combined.append(new CanvasLayerState(quasatroCanvas, quasatroCanvas.layer()));

            quasatroCanvas.setLayer(canvas.layer());
            commitToHistory(combined);
            communicator.setCanvasBackground(getCanvasBackground());

            if (layersDrawer.isOpen()) {
                layersDrawer.updateLayersList();
            }

            // The drawer's menu position becomes the active index again, because the replacement
            // layers carry no active selection.
            quasatroCanvas.setActiveIndex(layersDrawer.getMenuPosition());
        } else {
            updateUI();
        }
    }

    @Override
    public void onDown(PointF src) {
        if (layerRemover != null) {
            canvasOverlay.removeView(layerRemover);
            layerRemover = null;
        }
        layersDrawer.showLayoutWrapper(false);
        gestureCounter = 0;
        pendingState = quasatroCanvas.combinedQuadState();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        layersDrawer.open(false);
        // Sharing is disabled while another screen covers this one and enabled again in
        // onFragmentResume.
        topToolbar.enableMenuItem(R.id.edit_share, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updateUI(); //enable or disable undo/redo buttons
        topToolbar.enableMenuItem(R.id.edit_share, true);
        layersDrawer.open(true);
        layersDrawer.showFab(true);
    }

    @Override
    public void onLayerSelected(int position) {
        // Position -1 stands for the background, and the message names the kind of layer selected.
        // Failures from lookup are only logged.
        if (quasatroCanvas.activeIndex() != position) {
            quasatroCanvas.setActiveIndex(position);
        }
        try {
            communicator.showMessage(position == -1 ? getString(R.string.Background) :
                    (quasatroCanvas.layerAtIndex(position).getType() == LayerType.text ?
                            getString(R.string.Text) : getString(R.string.Foreground)));
        } catch (Exception e){
            L.e("HomeFragment.onLayerSelected" + e.getMessage());
        }
    }

    @Override
    public void onLayersCombined(int source, int target) {
        try {
            canvasOverlay.removeView(layerRemover);
            int index;
            CombinedState state = new CombinedState();
            state.append(new CanvasState(quasatroCanvas, quasatroCanvas.layerAtIndex(source)));
            state.append(new CanvasState(quasatroCanvas, quasatroCanvas.layerAtIndex(target)));

            index = Renderer.mergeLayers(quasatroCanvas, source, target);

            state.append(new CanvasState(quasatroCanvas, quasatroCanvas.layerAtIndex(index)));
            commitToHistory(state);
            layersDrawer.updateLayersList();
        } catch (Exception e) {
            L.e("onLayersCombined: " + e.toString());
        }
    }

    @Override
    public void onLongPress(PointF src) {
        try {
            // layerAtPoint returns -1 when no layer lies under the press, and then nothing is
            // shown.
            int index = Renderer.layerAtPoint(quasatroCanvas, src);

            if (-1 != index) {
                layerRemover = new LayerRemover(getActivity(), null);
                layerRemover.setListener(new LayerRemover.LayerRemoveListener() {
                    @Override
                    public void onLayerRemoved(ImageLayer layer, int position) {
                        try {
                            // The layer's state is captured before removal, so undo can put it
                            // back at its position.
                            CanvasState state = new CanvasState(quasatroCanvas, layer);
                            quasatroCanvas.removeLayer(position);
                            canvasOverlay.removeView(layerRemover);
                            commitToHistory(state);

                            if (layersDrawer.isOpen()) {
                                layersDrawer.updateLayersList();
                            }
                        } catch (Exception e) {
                            L.e("onLayerRemoved: " + e.getMessage());
                        }
                    }
                });

                ImageLayer layer = quasatroCanvas.layerAtIndex(index);
                layerRemover.setLayer(layer, index);
                RectF bound = layer.boundingRect();
                RectF frame = getFrame();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Margins shrink the full-size overlay to the layer's bounding box. Example: a
                // 1000x800 frame and bounds (100, 200, 400, 500) give margins 100, 200, 600, 300.
                params.setMargins((int) bound.left, (int) bound.top, (int) (frame.width() - bound.right),
                        (int) (frame.height() - bound.bottom));
                layerRemover.setLayoutParams(params);
                canvasOverlay.addView(layerRemover);
            }
        } catch (Exception e) {
            L.e("onLongPress: " + e.getMessage());
        }
    }

    @Override
    public void onMenuEditItemClicked() {
        LayerEditFragment fragment = new LayerEditFragment();
        fragment.setDrawerListener(this);
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onNavigationClicked() {
        super.onNavigationClicked();

        // When the ask_on_reset_session preference is unset it defaults to true, so a confirmation
        // dialog is shown. Only result 1 starts a new canvas and syncs the sessions.
        if (PrefWrapper.get("ask_on_reset_session", true)) {
            SessionDialog dialog = new SessionDialog(getActivity());
            dialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                @Override
                public void finish(int result) {
                    if (1 == result) {
                        if (communicator != null) {
                            openImagePicker(false, true);

                            QuasatroApplication.get().sessionsSync();
                        }
                    }
                }
            });
            communicator.showDialog(dialog);
        } else {
            openImagePicker(false, true);
        }
    }

    @Override
    public void onPan1(PointF src, PointF shift) {
        if (layerRemover == null) {
            // One-finger and two-finger pans both move the active layer to the reported point;
            // each event counts toward the pending history commit.
            quasatroCanvas.move(quasatroCanvas.activeIndex(), src);
            gestureCounter++;
        }
    }

    @Override
    public void onPan2(PointF src) {
        if(layerRemover == null) {
            quasatroCanvas.move(quasatroCanvas.activeIndex(), src);
            gestureCounter++;
        }
    }

    @Override
    public void onPinch(float factor, PointF src) {
        if (layerRemover == null) {
            // The same factor is applied on both axes, so pinching keeps the layer's aspect ratio.
            quasatroCanvas.zoom(quasatroCanvas.activeIndex(), factor, factor, src);
            gestureCounter++;
        }
    }

    @Override
    public void onRedo() {
        QuasatroApplication.get().getHistory().redo();
        updateUI();
        if (layersDrawer.isOpen()) {
            layersDrawer.updateLayersList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs only while no other fragment sits on the back stack. A canvas that is not
        // valid, such as at first launch or after a reset, sends the user straight to a new-canvas
        // picker.
        if (getFragmentManager().getBackStackEntryCount() < 1) {
            if (!quasatroCanvas.isValid()) {
                openImagePicker(false, true);
            } else {
                updateUI();
                if (layersDrawer.isOpen()) {
                    layersDrawer.updateLayersList();
                }
            }
        }
    }

    @Override
    public void onRotate(float angle, PointF src) {
        if (layerRemover == null) {
            // Rotation is applied about the touch point to the active layer; the trailing 0, 0, 1
            // arguments are passed unchanged.
            quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, src, 0, 0, 1);
            gestureCounter++;
        }
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int lastPosition) {
        layersDrawer.open(false);
        // Validator decides whether the selected tool may open on the current canvas; only
        // ACTION_OPEN and ACTION_ERROR are handled, and any other action is logged.
        Validator.Response response = Validator.validateToolOpen(quasatroCanvas, item.getValue());
        switch (response.getAction()) {
            case ACTION_OPEN:
                // 6 = clone, 10 = flip horizontal, 11 = flip vertical
                if (6 == item.getValue()) {
                    // Text layers can always be cloned; cloning any other layer needs
                    // validateAction to pass, and the pro screen slides in from the right when it
                    // fails.
                    if (quasatroCanvas.activeLayer().getType() != LayerType.text) {
                        if (validateAction()) {
                            cloneLayer();
                        } else {
                            BecomePro becomePro = new BecomePro();
                            becomePro.setEnterRightIn();
                            becomePro.setExitRightOut();
                            communicator.createTransition(becomePro, TransitionMode.ADD, null);
                        }
                    } else {
                        cloneLayer();
                    }
                } else if (10 == item.getValue() || 11 == item.getValue()) {
                    // The quad is captured before flipping so that history stores the pre-flip
                    // geometry; value 11 flips vertically.
                    QuadState pre = new QuadState(quasatroCanvas.activeLayer());
                    quasatroCanvas.flip(quasatroCanvas.activeIndex(), 11 == item.getValue());
                    commitToHistory(pre);
                } else {
                    openTool(response);
                }
                break;
            case ACTION_ERROR:
                communicator.showMessage(response.getMessage());
                break;
            default:
                L.e("Error in General.StockFragment onToolbarItemSelected");
                break;
        }
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        super.onToolbarMenuClicked(item);
        layersDrawer.open(false);
        // Only the share item is handled here; the base class handles all the others first.
        if (R.id.edit_share == item.getItemId()) {
            communicator.exportCanvas();
        }
    }

    @Override
    public void onUndo() {
        QuasatroApplication.get().getHistory().undo();
        updateUI();
        if (layersDrawer.isOpen()) {
            layersDrawer.updateLayersList();
        }
    }

    @Override
    public void onUp(PointF src) {
        // Nothing is committed when the touch was a plain tap, but the wrapper and UI are restored
        // in both cases.
        if (gestureCounter > 0) {
            commitToHistory(pendingState);
        }
        layersDrawer.showLayoutWrapper(true);
        updateUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayersDrawer(view);
        // Registers the top toolbar and the bottom toolbar with popper, which hides and shows them
        // when tools open.
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    }

    @Override
    public void removeActiveLayer() {
        try {
            // The active layer's state is captured before removal, so undo can restore it; errors
            // are only logged.
            canvasOverlay.removeView(layerRemover);
            CanvasState state = new CanvasState(quasatroCanvas, quasatroCanvas.activeLayer());
            quasatroCanvas.removeLayer(quasatroCanvas.activeIndex());
            commitToHistory(state);

            if (layersDrawer.isOpen()) {
                layersDrawer.updateLayersList();
            }
        } catch (Exception e) {
            L.e("onLayerRemoved: " + e.getMessage());
        }
    }

    @Override
    public void showLayerAddingDialog(boolean withDialog) {
        // Without the dialog, this goes straight to adding a background image through the picker.
        if (withDialog) {
            LayerAddingDialog dialog = new LayerAddingDialog(getActivity(), this);
            dialog.show();
        } else {
            openImagePicker(false,false);
        }
    }

    @Override
    public void updateCanvas() {
        updateUI();
    }

    @Override
    public void updateEdits(Canvas canvas) {
        // Edited canvases from tools are drawn by the communicator, not by this screen.
        communicator.drawCanvas(canvas);
    }
}
