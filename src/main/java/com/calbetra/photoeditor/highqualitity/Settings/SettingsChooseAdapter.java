/*
 * A RecyclerView adapter that shows one row per SettingsItem. Each row inflates
 * item_settings_choose and fills its name and value text views. Every bind sets a click listener
 * on the whole row that reports the item and its bound position to the listener given at
 * construction. The adapter keeps no selection and changes nothing on click, so any update must
 * come from the caller changing the shared list and notifying the adapter.
 */
package com.calbetra.photoeditor.highqualitity.Settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;

/**
 * List of rows that open a choice: each shows its name and the value now chosen. The listener
 * opens the choice and refreshes the list.
 */
public class SettingsChooseAdapter extends RecyclerView.Adapter<SettingsChooseAdapter.SettingsChooseAdapterViewHolder> {

    /**
     * Shared with the caller by reference, so a refill of the caller's list shows up after
     * notifyDataSetChanged.
     */
    private ArrayList<SettingsItem> items;
    /**
     * The one listener for all rows; it must be non-null by the time a row is tapped.
     */
    private SettingsChooseAdapter.OnSettingsAdapterListener listener;

    public SettingsChooseAdapter(ArrayList<SettingsItem> items, SettingsChooseAdapter.OnSettingsAdapterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface OnSettingsAdapterListener {
        public void onClickListener(SettingsItem item, int index);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so it reflects the caller's changes once
        // the adapter is notified.
        return items.size();
    }

    @Override
    public void onBindViewHolder(SettingsChooseAdapterViewHolder holder, int position) {
        holder.label.setText(items.get(position).getName());
        holder.value.setText(items.get(position).getValue());
        // The click listener is set again on every bind, because holders are recycled; without it,
        // a reused row would report the item it showed before.
        holder.bind(items.get(position), listener, position);
    }

    @Override
    public SettingsChooseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_settings_choose, parent, false);
        return new SettingsChooseAdapter.SettingsChooseAdapterViewHolder(view);
    }

    /**
     * A row's name and the text of its current value.
     */
    public static class SettingsItem {
        private String name;
        private String value;

        public SettingsItem(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public class SettingsChooseAdapterViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public TextView value;

        public SettingsChooseAdapterViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on every bind.
            label = itemView.findViewById(R.id.settings_choose_name);
            value = itemView.findViewById(R.id.settings_choose_value);
        }

        /**
         * The whole row is the click target; the position is the one bound.
         */
        public void bind(final SettingsItem item, final SettingsChooseAdapter.OnSettingsAdapterListener listener, final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at the last bind; notifyDataSetChanged
                    // rebinds every row, which keeps it current.
                    listener.onClickListener(item, position);
                }
            });
        }
    }
}
