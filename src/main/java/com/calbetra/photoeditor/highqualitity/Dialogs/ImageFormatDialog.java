/*
 * Lets the user pick the export image format from three rows, each carrying its format constant as
 * value, with the stored "key_export_image_format" choice checked. A tap compares the row's value
 * with the stored one and logs a statistics event only on a change. It then stores the value,
 * marks the row and passes the value to the optional result callback before dismissing.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Settings.SettingsAdapter;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class ImageFormatDialog extends SettingsDialog {

    public ImageFormatDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAdapter() {
        List<SettingsAdapter.SettingsItem> items = new ArrayList<>();

        // An unset preference counts as PNG, so PNG is checked on the first opening.
        int exportFormat = PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG);
        // 2 - JPEG low quality, 1 - JPEG high quality, 0 - PNG
        items.add(new SettingsAdapter.SettingsItem(exportFormat == QuasatroConstants.IMAGE_FORMAT_JPEG_LQ, getContext().getResources().getString(R.string.JPEG_Low_Quality), QuasatroConstants.IMAGE_FORMAT_JPEG_LQ));
        items.add(new SettingsAdapter.SettingsItem(exportFormat == QuasatroConstants.IMAGE_FORMAT_JPEG_HQ, getContext().getResources().getString(R.string.JPEG_High_Quality), QuasatroConstants.IMAGE_FORMAT_JPEG_HQ));
        items.add(new SettingsAdapter.SettingsItem(exportFormat == QuasatroConstants.IMAGE_FORMAT_PNG, getContext().getResources().getString(R.string.png), QuasatroConstants.IMAGE_FORMAT_PNG));

        adapter = new SettingsAdapter(items, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem settingsItem, int position) {
                int format = PrefWrapper.get("key_export_image_format", QuasatroConstants.IMAGE_FORMAT_PNG);
                // Compares format values rather than positions; the event itself records the row
                // position.
                if(format != settingsItem.getValue()) {
                    StatisticsManager.addSettingsEvent(position, "imageSize");
                }
                PrefWrapper.set("key_export_image_format", settingsItem.getValue());

                settingsItem.setChecked(true);
                adapter.notifyDataSetChanged();
                if(dialogResult != null){
                    // Unlike the size and magnifier dialogs, the caller receives the chosen format
                    // code here, not a fixed 0.
                    dialogResult.finish(settingsItem.getValue());
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.Export_image_format);
    }

    /**
     * Gives the root view wrap-content width and height as FrameLayout parameters; it needs the
     * content view to be set first, since findViewById returns null before that.
     */
    private void changeLayoutParams() {
        RelativeLayout rootLayout = findViewById(R.id.dialog_settings_parent_view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
    }
}
