/*
 * Works on a clone of the application canvas taken in onCreate, so the live canvas stays as it is
 * while editing. Each flip or rotate click changes the clone and passes it to updateEdits for
 * preview. Apply and Cancel set performed and then dismiss. onDismiss always reports performed and
 * the clone to onChangesComplete, so a dismissal by any other route reports false.
 * setDrawerListener must be called before any click or dismissal, because both use the listener
 * directly.
 */
package com.calbetra.photoeditor.highqualitity.LayersMenu;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.Canvas;

/**
 * Layer editor of the layers menu: flips and turns the selected layer (or the background alone)
 * on a copy of the canvas, shown live through updateEdits. Apply hands the copy over in
 * onChangesComplete; any other way out drops it.
 */
public class LayerEditFragment extends DialogFragment implements View.OnClickListener {
    private LayersDrawer.LayersDrawerListener drawerListener;
    private Canvas editCanvas;
    /**
     * True only when Apply closed the dialog; it stays false for Cancel or any other dismissal.
     */
    private boolean performed;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layer_edit_apply || id == R.id.layer_edit_cancel) {
            performed = id == R.id.layer_edit_apply;
            dismiss();
            return;
        }
        // -2 is the background without the layers on it.
        int index = editCanvas.activeIndex() == -1 ? -2 : editCanvas.activeIndex();
        if (id == R.id.layer_edit_rotate) {
            // Turns by 90 about the centre of the bounding rect of the background or of the
            // selected layer, so the item turns in place.
            RectF rect = (index == -2 ? editCanvas.layer() : editCanvas.layerAtIndex(index)).boundingRect();
            editCanvas.rotate(index, 90, new PointF(rect.centerX(), rect.centerY()), 0, 0, 1);
        } else {
            // Only the two flip buttons reach this line, so anything other than flip_v flips
            // horizontally.
            editCanvas.flip(index, id == R.id.layer_edit_flip_v);
        }
        drawerListener.updateEdits(editCanvas);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cloned once per dialog; every edit in this dialog builds on the same copy.
        editCanvas = QuasatroApplication.get().getCanvas().clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layer_edit, container, false);
        for (int id : new int[]{R.id.layer_edit_flip_h, R.id.layer_edit_flip_v, R.id.layer_edit_rotate, R.id.layer_edit_cancel, R.id.layer_edit_apply}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        drawerListener.onChangesComplete(performed, editCanvas);
    }

    public void setDrawerListener(LayersDrawer.LayersDrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }
}
