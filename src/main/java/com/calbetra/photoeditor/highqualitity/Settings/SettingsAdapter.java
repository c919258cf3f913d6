/*
 * Shows a single-choice list of labelled radio buttons. Tapping a row clears every item's checked
 * flag, checks that row, and passes the item and its position to a listener. Each item carries a
 * name and a checked flag, plus an optional int or string value. The caller owns the item list,
 * and the adapter reads that same list on every bind.
 */
package com.calbetra.photoeditor.highqualitity.Settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsAdapterViewHolder> {


    /**
     * This is the caller's list, not a copy, so changes made outside show up after a notify.
     */
    private List<SettingsItem> items;
    private SettingsAdapter.OnSettingsAdapterListener listener;

    public SettingsAdapter(List<SettingsItem> items, SettingsAdapter.OnSettingsAdapterListener listener) {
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
    public void onBindViewHolder(SettingsAdapterViewHolder holder, int position) {
        // Both branches set the radio button explicitly, because recycled holders keep the state
        // of the row they showed before.
        holder.label.setText(items.get(position).getName());
        if (items.get(position).checked) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }
        // The click listener is set again on every bind, so it always captures the item and
        // position currently shown.
        holder.bind(items.get(position), listener, position);

    }

    /**
     * Clears every item and redraws the whole list, so at most one row stays checked after a
     * click.
     */
    private void unCheck() {
        for (SettingsItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public SettingsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_settings, parent, false);
        return new SettingsAdapter.SettingsAdapterViewHolder(view);
    }

    /**
     * Each constructor sets only some of the value fields. With the int form, valueStr stays null;
     * with the string form, value stays 0; the two-argument form sets 0 and an empty string.
     */
    public static class SettingsItem {
        private boolean checked;
        private String name;
        private int value;
        private String valueStr;

        public SettingsItem(boolean checked, String name, String valueStr) {
            this.checked = checked;
            this.name = name;
            this.valueStr = valueStr;
        }

        public SettingsItem(boolean checked, String name, int value) {
            this.checked = checked;
            this.name = name;
            this.value = value;

        }

        public SettingsItem(boolean checked, String name) {
            this.checked = checked;
            this.name = name;
            this.value = 0;
            this.valueStr = "";
        }

        public boolean getChecked() {
            return checked;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public String getValueStr() {
            return valueStr;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class SettingsAdapterViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public RadioButton check;


        public SettingsAdapterViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.language);
            label = itemView.findViewById(R.id.language_name);

        }

        public void bind(final SettingsItem item, final SettingsAdapter.OnSettingsAdapterListener listener, final int position) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears first, then checks the tapped row in both the view and the item, so
                    // the listener sees the new selection.
                    unCheck();
                    check.setChecked(true);
                    item.setChecked(true);
                    listener.onClickListener(item, position);
                }
            });
        }
    }
}
