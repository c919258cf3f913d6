/*
 * Offers four square export sizes read from integer resources, each row labelled "N x N" and
 * carrying N as its value, with the row matching the stored "key_max_export_size" checked. A tap
 * logs a statistics event only when the size changes, then stores the row's value and marks the
 * row. Finally it signals the optional callback with 0 and dismisses.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Settings.SettingsAdapter;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class MaxExportDialog extends SettingsDialog {

    public MaxExportDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAdapter() {
        List<SettingsAdapter.SettingsItem> items = new ArrayList<>();

        // Used only as the fallback for an unset preference; if it equals none of the four sizes,
        // no row starts checked.
        int defaultValue = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_default);
        int size1 = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_1);
        int size2 = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_2);
        int size3 = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_3);
        int sizeMax = QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_max);
        int exportSize = PrefWrapper.get("key_max_export_size", defaultValue);
        // A size of 2048 would be labelled "2048 x 2048".
        items.add(new SettingsAdapter.SettingsItem(exportSize == size1, size1+" x "+size1, size1));
        items.add(new SettingsAdapter.SettingsItem(exportSize == size2, size2+" x "+size2, size2));
        items.add(new SettingsAdapter.SettingsItem(exportSize == size3, size3+" x "+size3, size3));
        items.add(new SettingsAdapter.SettingsItem(exportSize == sizeMax, sizeMax+" x "+sizeMax, sizeMax));

        adapter = new SettingsAdapter(items, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem settingsItem, int position) {
                // Reads the stored size again at tap time, with the same resource fallback, to
                // decide whether the choice changed.
                int exportSize = PrefWrapper.get("key_max_export_size",
                        QuasatroApplication.get().getResources().getInteger(R.integer.export_image_size_default));
                if(exportSize != settingsItem.getValue()) {
                    StatisticsManager.addSettingsEvent(position, "exportSize");
                }
                PrefWrapper.set("key_max_export_size", settingsItem.getValue());

                settingsItem.setChecked(true);
                adapter.notifyDataSetChanged();
                if(dialogResult != null){
                    // The callback gets 0 whatever was chosen, so a caller must read the
                    // preference to learn the new size.
                    dialogResult.finish(0);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.max_image_size);
    }
}
