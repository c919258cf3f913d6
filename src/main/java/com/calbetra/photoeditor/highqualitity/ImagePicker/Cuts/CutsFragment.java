/*
 * Hosts the cut-outs grid. It loads images from local storage for the cut-outs bucket into a
 * CutsAdapter, shows an empty view when there are none, and passes taps and selection counts to
 * the parent fragment, which it uses as an ImagePickerProvider. onActivityResult dispatches on
 * resultCode to share the last selection, delete the selected files and then sync, or clear the
 * selection. The fragment registers itself with the application as the update listener and reloads
 * in onUpdateView only while visible.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Cuts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.Base.UpdateView;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.DataProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ItemDecorationAlbumColumns;
import com.calbetra.photoeditor.highqualitity.ImagePicker.LocalStorageProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.PhotosAdapter;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Exporter;

import java.util.ArrayList;

public class CutsFragment extends BaseFragment implements CutsAdapter.ItemClickListener, UpdateView {
    private CutsAdapter cutsAdapter;
    /**
     * Latest selection from onItemSelect, kept for the share action.
     */
    private ArrayList<String> listUri;
    private LocalStorageProvider localProvider;
    private SwipeRefreshLayout refreshLayout;
    private ImagePickerProvider imagePickerProvider;
    private RelativeLayout emptyLayout;

    /**
     * The first call comes from onViewCreated before refreshLayout is looked up, so both null
     * checks are needed on that path.
     */
    private void loadImages() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        localProvider.loadImages("bucket_id_cutouts", null, new DataProvider.PhotosLoadListener() {
            @Override
            public void onPhotosLoaded(String name, ArrayList<PhotosAdapter.PhotosItem> images) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                emptyLayout.setVisibility(images.size() == 0 ? View.VISIBLE : View.GONE);
                cutsAdapter.putImages(images);
                // The freshly put items start unselected, so the toolbar is told that zero are
                // selected.
                imagePickerProvider.optionsToolBarListener(0);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_cuts;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The action is carried in resultCode, compared with menu item ids, not in requestCode.
        if (R.id.edit_share == resultCode) {
            Exporter.shareBitmap(getActivity(), listUri);
        } else if (R.id.delete_images == resultCode) {
            cutsAdapter.deleteSelectedImages();
            QuasatroApplication.get().sessionsSync();
        } else if (QuasatroConstants.REQUEST_CODE_NAVIGATION_CLICKED == resultCode) {
            cutsAdapter.cancelSelectedMode();
        }
    }

    @Override
    public void onDetach() {
        // Restores the Glide memory category that was raised in onViewCreated.
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
        super.onDetach();
    }

    @Override
    public void onItemClick(String selectedUri) {
        if (selectedUri != null) {
            imagePickerProvider.onUriResult(selectedUri, "cutout");
        }
    }

    @Override
    public void onItemSelect(ArrayList<String> selectedUris) {
        this.listUri = selectedUris;
        // The toolbar gets only the count; the URIs themselves stay in listUri.
        imagePickerProvider.optionsToolBarListener(selectedUris.size());
    }

    @Override
    public void onUpdateView() {
        // A hidden fragment skips the reload; onViewCreated loads again whenever the view is
        // recreated.
        if (isVisible()) {
            loadImages();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listUri = new ArrayList<>();
        // The parent fragment must implement ImagePickerProvider, otherwise this cast throws.
        imagePickerProvider = (ImagePickerProvider) getParentFragment();
        emptyLayout = view.findViewById(R.id.cuts_empty);
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);
        RecyclerView recyclerView = view.findViewById(R.id.cuts_recyclerView);
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.d3),
                getResources().getInteger(R.integer.i3), false));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.i3)));

        localProvider = new LocalStorageProvider(getActivity());

        cutsAdapter = new CutsAdapter(getActivity());
        cutsAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(cutsAdapter);

        // Load images from storage
        loadImages();

        refreshLayout = view.findViewById(R.id.cuts_swipe_refresh);
        // The spinner stays on until a load callback turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe asks the application to sync rather than calling loadImages directly.
                QuasatroApplication.get().sessionsSync();
            }
        });
        QuasatroApplication.get().setUpdateViewListener(this);
        QuasatroApplication.get().sessionsSync();
    }
}
