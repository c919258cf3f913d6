/*
 * A bottom-sheet dialog that lists export targets in a three-column grid. getItems keeps only
 * those of three fixed share apps that can receive a PNG on this device, then always appends three
 * save options. Tapping a tile dismisses the dialog and passes the tile's label, lowercased, to
 * the ExportListener; ExportHandler uses that string as the action key. setListener has to be
 * called before a tile is tapped, or the tap only logs an error.
 */
package com.calbetra.photoeditor.highqualitity.Export;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.utils.L;

public class ExportFragment extends DialogFragment implements ExportAdapter.ShareAppSelectedListener {

    /**
     * Set by setListener before the dialog is shown; it receives the chosen action.
     */
    private ExportListener listener;

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    private ArrayList<ExportAdapter.IconItem> getItems() {
        // Keyed by package name, so each resolved share activity can be matched to its tile with
        // one lookup.
        HashMap<String, ExportAdapter.IconItem> itemsByPackage = new HashMap<>();

        // Each IconItem decodes its bitmap here, for all three apps, whether or not they turn out
        // to be installed.
        itemsByPackage.put(getString(R.string.pack_name_insta), new ExportAdapter.IconItem(R.mipmap.icn_instagram, getString(R.string.insta_export)));
        itemsByPackage.put(getString(R.string.pack_name_face), new ExportAdapter.IconItem(R.mipmap.icn_facebook, getString(R.string.face_export)));
        itemsByPackage.put(getString(R.string.pack_name_twitter), new ExportAdapter.IconItem(R.mipmap.icn_twitter, getString(R.string.twitter_export)));

        ArrayList<ExportAdapter.IconItem> iconItems = new ArrayList<>();

        PackageManager pm = getActivity().getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");

        // Lists every activity that accepts ACTION_SEND with type image/png. The tiles follow the
        // order of this PackageManager result.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            if (itemsByPackage.containsKey(ri.activityInfo.packageName)) {
                iconItems.add(itemsByPackage.get(ri.activityInfo.packageName));
                // Removing the entry means an app that exposes several share activities still
                // yields only one tile.
                itemsByPackage.remove(ri.activityInfo.packageName);
            }
        }

        // The save tiles come last and are always present, so the grid is never empty, even when
        // none of the three apps is installed.
        iconItems.add(new ExportAdapter.IconItem(R.mipmap.save_image, getString(R.string.save_image)));
        iconItems.add(new ExportAdapter.IconItem(R.mipmap.save_cut, getString(R.string.save_cut)));
        iconItems.add(new ExportAdapter.IconItem(R.mipmap.save_sessions, getString(R.string.save_session)));

        return iconItems;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before any content is placed in the window, so it is done here,
        // before the layout from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomUpAnimatableFragment);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_export, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards the dismissal to the host activity, but only if that activity implements
        // OnDismissListener.
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onShareAppSelected(ExportAdapter.IconItem iconItem) {
        try {
            // The dialog is dismissed before the listener runs. Any exception from either step is
            // logged and not rethrown.
            dismiss();
            // The lowercased label is the action string. ExportHandler compares it against the
            // lowercased save labels and treats anything else as a share target.
            listener.onExportFinished(iconItem.getIconName().toLowerCase());
        } catch (Exception e) {
            L.e("onShareAppSelected: " + e.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied in onStart, once the window exists: full width, height fitted to the
            // content, pinned to the bottom, with a transparent background so only the layout's
            // own shape shows.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ExportAdapter adapter = new ExportAdapter(getItems(), this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_main_export);
        // Three tiles per row; the full set of six items, for example, fills two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL,    false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    public interface ExportListener {
        void onExportFinished(String action);
    }
}
