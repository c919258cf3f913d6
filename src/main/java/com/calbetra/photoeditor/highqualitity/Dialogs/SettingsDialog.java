/*
 * A base for settings dialogs that show a list of options in a RecyclerView. Subclasses create the
 * SettingsAdapter in initAdapter, which runs right after the settings layout is set. initViews
 * then binds the title, the cancel button and a vertical list fed by that adapter.
 */
package com.calbetra.photoeditor.highqualitity.Dialogs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Settings.SettingsAdapter;

public abstract class SettingsDialog extends SwipingDialog {

    /**
     * Set by initAdapter. It must be non-null before initViews runs, because initViews attaches it
     * to the list and calls notifyDataSetChanged on it.
     */
    protected SettingsAdapter adapter;

    public SettingsDialog(Context context) {
        super(context);
    }

    protected abstract void initAdapter();

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.dialog_settings_titile);
        buttonCancelView = findViewById(R.id.dialog_settings_button_cancel);

        RecyclerView settingsRecycler = findViewById(R.id.dialog_settings_recycler);
        settingsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        settingsRecycler.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setSpecificContentView() {
        setContentView(R.layout.dialog_settings);
        initAdapter();
    }
}
