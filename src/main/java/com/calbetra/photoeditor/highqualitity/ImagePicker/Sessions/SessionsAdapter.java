/*
 * Shows saved editing sessions as a grid of square cards, each with a thumbnail, name and date,
 * and lets the user open, rename or delete each one. The fragment feeds lists through putImages,
 * which redraws only when the new list differs item by item from the current one. Each card's
 * popup menu opens a dialog through the main communicator. On confirm, the change is written to
 * disk via SessionsManager, mirrored in the in-memory list, and a session sync is requested from
 * the application. A tap on the thumbnail reports the session id to the registered click listener.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Dialogs.QuasatroDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.SessionsDeleteDialog;
import com.calbetra.photoeditor.highqualitity.Dialogs.SessionsRenameDialog;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SessionsAdapter extends RecyclerView.Adapter<SessionsAdapter.RecyclerViewHolder> implements View.OnCreateContextMenuListener {

    private Context context;
    private BaseFragment.MainCommunicator mainCommunicator;
    /**
     * putImages replaces this list rather than copying it. Delete and rename edit it in place, so
     * the grid reflects the change before the next rescan.
     */
    private List<SessionsItem> data = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public SessionsAdapter(Context context, BaseFragment.MainCommunicator mainCommunicator) {
        this.context = context;
        this.mainCommunicator = mainCommunicator;
        // The stable ids are the positions themselves, since getItemId returns position unchanged.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {

        // Memory and disk caching are both off, so every bind decodes thumbnail.png from the
        // session folder afresh. The image is centre-cropped first, then its corners are rounded
        // by 10 pixels.
        RequestOptions requestOptions = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(10))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.color.gray)
                .error(R.mipmap.ic_launcher);

        // The path is the files dir + "/sessions/" + id + "/thumbnail.png". If that file cannot be
        // loaded, the launcher icon is shown instead.
        Glide.with(context)
                .load(context.getFilesDir() + "/sessions/" + data.get(position).getId() + "/thumbnail.png")
                .apply(requestOptions)
                .into(holder.image);

        holder.name.setText(data.get(position).getName());
        // Stored date is "yyyy-MM-ddT..."; shown as "dd/MM/yyyy"
        String date[] = data.get(position).getDate().split("T")[0].split("-");
        // Splitting on "-" puts year, month and day at indexes 0, 1 and 2, so the parts are joined
        // in reverse index order.
        String dateString = date[2] + "/" + date[1] + "/" + date[0];

        holder.date.setText(dateString);

        // The menu and its dialogs capture position from this bind, so every action looks up data
        // at that same index.
        holder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sessions_settings_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.sessions_delete:
                                SessionsDeleteDialog sessionsDeleteDialog = new SessionsDeleteDialog(context, data.get(position).getName());
                                sessionsDeleteDialog.setDialogResult(new QuasatroDialog.OnDialogResult() {
                                    @Override
                                    public void finish(int result) {
                                        // Only result 1 deletes; any other result leaves the
                                        // session and the list unchanged. The steps run in order:
                                        // remove the folder, remove the list entry, redraw, then
                                        // sync.
                                        if (result == 1) {
                                            SessionsManager.deleteSession(data.get(position).id);
                                            data.remove(position);
                                            notifyDataSetChanged();
                                            QuasatroApplication.get().sessionsSync();
                                        }
                                    }
                                });
                                mainCommunicator.showDialog(sessionsDeleteDialog);
                                // The statistics event is recorded when the dialog is shown,
                                // before the user confirms or cancels.
                                StatisticsManager.addSessionEvent("delete", data.get(position).getId());
                                break;

                            case R.id.sessions_rename:
                                SessionsRenameDialog sessionsRenameDialog = new SessionsRenameDialog(
                                        context,
                                        data.get(position).getName(),
                                        new SessionsRenameDialog.OnDialogResult() {
                                            @Override
                                            public void finish(String name) {
                                                // The name is written to structure.json on disk
                                                // first, then to the in-memory item, so the card
                                                // shows the new name without waiting for a rescan.
                                                SessionsManager.renameSession(data.get(position).id, name);
                                                data.get(position).setName(name);
                                                notifyDataSetChanged();
                                                QuasatroApplication.get().sessionsSync();
                                            }
                                        });
                                mainCommunicator.showDialog(sessionsRenameDialog);
                                StatisticsManager.addSessionEvent("rename", data.get(position).getId());
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.show();
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener must have been set through setOnItemClickListener before the user
                // taps a thumbnail.
                itemClickListener.onItemClick(data.get(position).getId());
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_sessions, viewGroup, false);
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder(v);

        // The width is the display width divided by resource integer i2, the same value the
        // fragment uses as the grid's column count. The height is set equal, so the image is
        // square; for example, 1080 px and 3 columns give 360 by 360.
        recyclerViewHolder.image.getLayoutParams().width = QuasatroApplication.get().getDisplayWidth()
                / context.getResources().getInteger(R.integer.i2);
        recyclerViewHolder.image.getLayoutParams().height = recyclerViewHolder.image.getLayoutParams().width;

        return recyclerViewHolder;
    }


    public void putImages(List<SessionsItem> data) {
        // List equality runs SessionsItem.equals on every element, so a rescan that finds the same
        // ids, names and dates triggers no redraw.
        if (!this.data.equals(data)) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView date;
        RelativeLayout settings;

        public RecyclerViewHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.sessions_image);
            this.name = v.findViewById(R.id.sessions_name);
            this.date = v.findViewById(R.id.sessions_date);
            this.settings = v.findViewById(R.id.sessions_more);
        }

    }


    public interface ItemClickListener {
        void onItemClick(String id);
    }

    /**
     * The value held for each card: id is the session folder name, name comes from structure.json,
     * and date is the formatted modification time.
     */
    public static class SessionsItem {
        private String id;
        private String name;
        private String date;

        public SessionsItem(String id, String name, String date) {
            this.id = id;
            this.name = name;
            this.date = date;
        }

        /**
         * Two items are equal when id, name and date all match, which is what lets putImages skip
         * an unchanged list; hashCode uses the same three fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionsItem that = (SessionsItem) o;
            return Objects.equals(id, that.id) &&
                    Objects.equals(name, that.name) &&
                    Objects.equals(date, that.date);
        }

        public String getDate() {
            return date;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, date);
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDate(String date) {
            this.date = date;
        }

    }
}
