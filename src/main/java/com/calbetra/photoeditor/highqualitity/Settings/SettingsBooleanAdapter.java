/*
 * Shows a list of labelled switches. Each row reflects an item's checked flag, and a tap on the
 * row is handed to a listener together with the item and its position. A tap does not change the
 * item or the switch here. The listener has to change the data and notify the adapter for the
 * switch to move. The item list belongs to the caller and is read directly on each bind.
 */
package com.calbetra.photoeditor.highqualitity.Settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;

public class SettingsBooleanAdapter extends RecyclerView.Adapter<SettingsBooleanAdapter.SettingsBooleanAdapterViewHolder> {


    /**
     * This is the caller's list, not a copy. The caller refills it and then notifies.
     */
    private ArrayList<SettingsItem> items;
    private SettingsBooleanAdapter.OnSettingsAdapterListener listener;

    public SettingsBooleanAdapter(ArrayList<SettingsItem> items, SettingsBooleanAdapter.OnSettingsAdapterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface OnSettingsAdapterListener {
        public void onClickListener(SettingsItem item, int index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(SettingsBooleanAdapterViewHolder holder, int position) {
        holder.label.setText(items.get(position).getName());
        // Both states are set explicitly, because recycled holders keep the state of the row they
        // showed before.
        if (items.get(position).checked) {
            holder.s_switch.setChecked(true);
        } else {
            holder.s_switch.setChecked(false);
        }
        // Binding again replaces the row's click listener, so it always reports the current item
        // and position.
        holder.bind(items.get(position), listener, position);

    }

    private void unCheck() {
        for (SettingsItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public SettingsBooleanAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_settings_boolean, parent, false);
        return new SettingsBooleanAdapter.SettingsBooleanAdapterViewHolder(view);
    }

    /**
     * Only holds a label and an on/off state. The meaning of each row comes from its position in
     * the list.
     */
    public static class SettingsItem {
        private boolean checked;
        private String name;

        public SettingsItem(boolean checked, String name) {
            this.checked = checked;
            this.name = name;
        }

        public boolean getChecked() {
            return checked;
        }

        public String getName() {
            return name;
        }


        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    public class SettingsBooleanAdapterViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public SwitchCompat s_switch;


        public SettingsBooleanAdapterViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.title);
            s_switch = itemView.findViewById(R.id.s_switch);
        }

        public void bind(final SettingsItem item, final SettingsBooleanAdapter.OnSettingsAdapterListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only forwards the click. The switch changes when the caller rebuilds the
                    // items and calls notifyDataSetChanged.
                    listener.onClickListener(item, position);
                }
            });
        }
    }
}
