/*
 * Offers two ways to add a layer, the image row and the change row, each shown with a radio image.
 * A tap checks that row's radio image and unchecks the other. After a short delay it calls the
 * drawer listener's addNewLayer, with true for the image row and false for the change row, and
 * closes the dialog. Views come from the dialog_add_layer layout set in setSpecificContentView.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.LayersMenu.LayersDrawer;
import com.calbetra.photoeditor.highqualitity.R;

public class LayerAddingDialog extends SwipingDialog {

    /**
     * Receives the addNewLayer calls; it must be non-null, since both rows call it without a
     * check.
     */
    private LayersDrawer.LayersDrawerListener drawerListener;
    /**
     * Delay in milliseconds between the radio change and closing, which leaves the checked state
     * on screen for a moment.
     */
    private static final int DIALOG_CLOSE_DURATION = 50;

    public LayerAddingDialog(Context context, LayersDrawer.LayersDrawerListener drawerListener) {
        super(context);
        this.drawerListener = drawerListener;
    }

    @Override
    protected void initViews() {
        // The title and cancel views are taken from this layout's own ids, so this dialog fills
        // the shared view fields itself.
        titleView = findViewById(R.id.dialog_add_layer_titile);
        buttonCancelView = findViewById(R.id.dialog_add_layer_cancel);
        LinearLayout image_layer_ll = findViewById(R.id.dialog_add_layer_image_btn);
        LinearLayout change_layer_ll = findViewById(R.id.dialog_add_layer_change_btn);
        final ImageView image_layer_img = findViewById(R.id.dialog_add_layer_image_img);
        final ImageView change_layer_img = findViewById(R.id.dialog_add_layer_change_img);

        image_layer_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image_layer_img.setBackground(ContextCompat.getDrawable(context, R.drawable.radiobutton_checked));
                change_layer_img.setBackground(ContextCompat.getDrawable(context, R.drawable.radiobutton_unchecked));

                /** Little delay before closing */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument is false for both rows; only the first argument
                        // tells the image row's layer from the change row's.
                        drawerListener.addNewLayer(true, false);
                        forceClose();
                    }
                }, DIALOG_CLOSE_DURATION);
            }
        });
        change_layer_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_layer_img.setBackground(ContextCompat.getDrawable(context, R.drawable.radiobutton_checked));
                image_layer_img.setBackground(ContextCompat.getDrawable(context, R.drawable.radiobutton_unchecked));

                /** Little delay before closing */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerListener.addNewLayer(false, false);
                        forceClose();
                    }
                }, DIALOG_CLOSE_DURATION);
            }
        });
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_add_layer);
    }

    @Override
    protected void initStrings() {

    }
}
