/*
 * Builds a three-row settings list (None, Left, Right) for where the brush magnifier appears, and
 * checks the row that matches the stored "magnifier" preference. A tap marks that row and logs a
 * statistics event only when the choice differs from the stored one. It then saves the row index
 * to the preference, signals the optional result callback with 0 and closes the dialog.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Settings.SettingsAdapter;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Diaog, for chanching magnifier state
 */
public class BrushMagnifierDialog extends SettingsDialog {

    public BrushMagnifierDialog(Context context) {
        super(context);
    }

    @Override
    protected void initAdapter() {
        List<SettingsAdapter.SettingsItem> items = new ArrayList<>();

        // Falls back to the left position when the preference has never been written, so the first
        // opening checks Left.
        int magnifierState = PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT);

        items.add(new SettingsAdapter.SettingsItem(magnifierState == QuasatroConstants.MAGNIFIER_NONE, getContext().getResources().getString(R.string.None)));
        items.add(new SettingsAdapter.SettingsItem(magnifierState == QuasatroConstants.MAGNIFIER_LEFT, getContext().getResources().getString(R.string.Left)));
        items.add(new SettingsAdapter.SettingsItem(magnifierState == QuasatroConstants.MAGNIFIER_RIGHT, getContext().getResources().getString(R.string.Right)));

        adapter = new SettingsAdapter(items, new SettingsAdapter.OnSettingsAdapterListener() {
            @Override
            public void onClickListener(SettingsAdapter.SettingsItem settingsItem, int position) {
                settingsItem.setChecked(true);
                adapter.notifyDataSetChanged();
                int prefMagnifierState = PrefWrapper.get("magnifier", QuasatroConstants.MAGNIFIER_LEFT);
                if(prefMagnifierState != position){
                    StatisticsManager.addSettingsEvent(position, "magnifierState");
                }
                // Stores the row index rather than a constant, so the row order here must match
                // the magnifier constants' values for the right row to be checked next time.
                PrefWrapper.set("magnifier", position);
                if(dialogResult != null){
                    dialogResult.finish(0);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initStrings() {
        titleTxt = context.getString(R.string.brush_magnifier_position);
    }
}
