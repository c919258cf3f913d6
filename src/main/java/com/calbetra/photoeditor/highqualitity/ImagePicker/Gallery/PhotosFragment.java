/*
 * Shows a two-tab picker (device gallery and packs) where a dropdown list of albums decides which
 * album's photos fill a grid. Choosing a tab, or resuming after a Google Photos account change,
 * runs loadPage: it cancels the old provider, clears both adapters and calls loadAlbums.
 * loadAlbums picks a provider by tab index, fills the album list, then calls loadPhotos for either
 * the saved album or the tab's default. The chosen page, album name and album id live in
 * PrefWrapper keys, which outlive the view and also act as the filter that decides which photo
 * results are shown. A tapped photo goes to the parent fragment, which must implement
 * ImagePickerProvider.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Gallery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.AlbumsAdapter;
import com.calbetra.photoeditor.highqualitity.ImagePicker.DataProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ItemDecorationAlbumColumns;
import com.calbetra.photoeditor.highqualitity.ImagePicker.Packs.PacksProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.PhotosAdapter;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import java.util.ArrayList;

/**
 * Acts as its own listener for both adapters: album taps arrive in onAlbumNameResult and photo
 * taps in onItemClick.
 */
public class PhotosFragment extends BaseFragment implements AlbumsAdapter.AlbumNameListener, PhotosAdapter.PhotosClickListener {

    private TextView rollName;
    private PhotosAdapter photosAdapter;
    private TabLayout tabLayout;
    /**
     * Replaced on every loadAlbums call; keeping it here lets loadPage and onDetach ask whichever
     * provider is current to cancel its loads.
     */
    private DataProvider photosProvider;
    private ListView albumsList;
    private SwipeRefreshLayout refreshLayout;
    private ImagePickerProvider uriListener;
    private AlbumsAdapter albumsAdapter;

    private String allPhotos;
    private String googlePhotos;

    /**
     * Fallback album for the current tab, reset by loadAlbums; the gallery tab uses the all-photos
     * label as both name and id.
     */
    private String defaultAlbumName;
    private String defaultAlbumId;

    @Override
    protected int getLayout() {
        return R.layout.fragment_photos;
    }

    @Override
    public void onAlbumNameResult(AlbumsAdapter.AlbumItem albumItem) {
        PrefWrapper.set("current_photos_album", albumItem.getName());
        PrefWrapper.set("current_current_packs_album_id", albumItem.getBucketID());
        rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
        refreshLayout.setRefreshing(true);
        rollName.setText(albumItem.getName());
        photosAdapter.clear();
        loadPhotos(albumItem.getBucketID(), albumItem.getName());
    }

    @Override
    public void onDetach() {
        // Sets back the Glide memory budget raised in onViewCreated, and asks the current provider
        // to cancel its pending loads.
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
        if (photosProvider != null) {
            photosProvider.cancel();
        }

        super.onDetach();
    }

    @Override
    public void onItemClick(String data) {
        // Null data is ignored; otherwise the value goes to the parent tagged "photos" as its
        // source.
        if (data != null) {
            uriListener.onUriResult(data, "photos");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag marks a Google Photos account switch. It is cleared first so the reload runs
        // once, the cached Google Photos list is emptied, and loadSaved true keeps the saved album
        // if the new album list still has it.
        if (PrefWrapper.get("pref_change_google_photos_account", false)) {
            PrefWrapper.set("pref_change_google_photos_account", false);
            QuasatroApplication.get().clearGooglePhotos();
            loadPage(tabLayout.getSelectedTabPosition(), true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        allPhotos = getActivity().getResources().getString(R.string.all_photos);
        googlePhotos = getActivity().getResources().getString(R.string.google_photos);
        // Both gallery defaults start as the all-photos label, the same values loadAlbums sets for
        // tab 0.
        defaultAlbumId = defaultAlbumName = allPhotos;

        // Throws ClassCastException if the parent fragment does not implement ImagePickerProvider;
        // a null parent gives null here and only fails later in onItemClick.
        uriListener = (ImagePickerProvider) getParentFragment();
        // Stays raised for as long as the view lives; onDetach returns it to NORMAL.
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);

        rollName = view.findViewById(R.id.roll_name);
        RecyclerView recyclerView = view.findViewById(R.id.photos_recyclerView);
        // The item decoration and the grid read the same integer resource, so changing it changes
        // the decoration and the grid span together.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources()
                .getDimensionPixelSize(R.dimen.d3), getResources().getInteger(R.integer.i3), false));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.i3)));
        photosAdapter = new PhotosAdapter(getActivity());
        photosAdapter.setOnPhotosClickListener(this);
        recyclerView.setAdapter(photosAdapter);

        albumsList = view.findViewById(R.id.albums_list);
        albumsAdapter = new AlbumsAdapter(getActivity());
        albumsAdapter.setOnAlbumNameListener(this);
        albumsList.setAdapter(albumsAdapter);
        // The album list starts hidden; the roll header toggles it and the arrow icon follows its
        // state.
        albumsList.setVisibility(View.INVISIBLE);

        tabLayout = view.findViewById(R.id.photos_tab);
        TabLayout.Tab galleryTab = tabLayout.newTab();
        TabLayout.Tab packsTab = tabLayout.newTab();
        galleryTab.setText(getResources().getString(R.string.Gallery));
        packsTab.setText(getResources().getString(R.string.Packs));
        tabLayout.addTab(galleryTab);
        tabLayout.addTab(packsTab);
        // The saved tab is selected before the tab listener is added, so this selection does not
        // fire a second loadPage. A saved index outside 0..1 makes getTabAt return null and this
        // line throw.
        tabLayout.getTabAt(PrefWrapper.get("current_photos_page", 0)).select();

        // This first load runs before refreshLayout is assigned below, which is why loadAlbums and
        // onPhotosLoaded null-check it; the spinner is switched on a few lines later instead.
        loadPage(PrefWrapper.get("current_photos_page", 0), true);
        // Cleared because this load already reflects the current account, so onResume does not
        // reload again straight away.
        if (PrefWrapper.get("pref_change_google_photos_account", false)) {
            PrefWrapper.set("pref_change_google_photos_account", false);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs passes loadSaved false, so the new tab opens on its default album
                // and that default overwrites the saved album prefs.
                loadPage(tabLayout.getSelectedTabPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        RelativeLayout rollLayout = view.findViewById(R.id.roll_layout);
        rollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (albumsList.getVisibility() == View.INVISIBLE) {
                    albumsList.setVisibility(View.VISIBLE);
                    rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_up_arrow, 0);
                } else {
                    albumsList.setVisibility(View.INVISIBLE);
                    rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
                }
            }
        });

        refreshLayout = view.findViewById(R.id.photos_swipe_refresh);

        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the saved album of the current tab, falling back to that
                // tab's defaults when nothing is saved.
                loadPhotos(PrefWrapper.get("current_current_packs_album_id", defaultAlbumId),
                        PrefWrapper.get("current_photos_album", defaultAlbumName));
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Saves the tab index, stops the old provider, empties grid and album list and closes the
     * dropdown before fetching albums, so nothing from the previous tab stays visible.
     */
    private void loadPage(final int position, final boolean loadSaved) {
        PrefWrapper.set("current_photos_page", position);

        if (photosProvider != null) {
            photosProvider.cancel();
        }

        photosAdapter.clear();
        albumsAdapter.clear();

        if (albumsList.getVisibility() == View.VISIBLE) {
            albumsList.setVisibility(View.INVISIBLE);
            rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
        }

        loadAlbums(position, loadSaved);

    }

    /**
     * Matches on name and bucket id together; items with a null name or id never match. Used to
     * check that a saved album still exists before reopening it.
     */
    private boolean isContains(String name, String bucketId, ArrayList<AlbumsAdapter.AlbumItem> albumItems) {

        for (AlbumsAdapter.AlbumItem item : albumItems) {
            if (item.getName() != null && item.getBucketID() != null) {
                if (item.getName().equals(name) && item.getBucketID().equals(bucketId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tab 0 uses the device gallery with the all-photos label as its default; tab 1 uses packs
     * with the fixed "Animals Free" / "animals_free" default. The defaults are set here because
     * onRefresh and the photo filter read them later.
     */
    private void loadAlbums(int position, final boolean loadSaved) {

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        if (position == 0) {

            defaultAlbumName = allPhotos;
            defaultAlbumId = allPhotos;
            photosProvider = new GalleryProvider(getActivity());
        } else if (position == 1) {

            defaultAlbumName = "Animals Free";
            defaultAlbumId = "animals_free";
            photosProvider = new PacksProvider(getActivity());
        }

        photosProvider.loadAlbums(new DataProvider.AlbumsLoadListener() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumsAdapter.AlbumItem> items) {
                albumsAdapter.putAlbums(items);
                String albumName = defaultAlbumName;
                String albumId = defaultAlbumId;

                // With loadSaved, the saved album is reopened only if it is in the fresh list; for
                // example, a saved album that has since been deleted is not found, so the default
                // opens. Without loadSaved the default is written to prefs so the photo filter
                // accepts its results.
                if (loadSaved) {
                    if (isContains(PrefWrapper.get("current_photos_album", defaultAlbumName),
                            PrefWrapper.get("current_current_packs_album_id", defaultAlbumId), items)) {
                        albumName = PrefWrapper.get("current_photos_album", defaultAlbumName);
                        albumId = PrefWrapper.get("current_current_packs_album_id", defaultAlbumId);
                    }
                } else {
                    PrefWrapper.set("current_photos_album", defaultAlbumName);
                    PrefWrapper.set("current_current_packs_album_id", defaultAlbumId);
                }

                rollName.setText(albumName);
                rollName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_down_arrow, 0);
                loadPhotos(albumId, albumName);
            }
        });
    }

    private void loadPhotos(String albumId, final String albumName) {

        photosProvider.loadImages(albumId, albumName, new DataProvider.PhotosLoadListener() {
            @Override
            public void onPhotosLoaded(String name, ArrayList<PhotosAdapter.PhotosItem> items) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // Drops results for any album but the saved one, such as a slow reply for an album
                // the user already left, since the saved id changes on each selection.
                if (name.equals(PrefWrapper.get("current_current_packs_album_id", defaultAlbumId))) {
                    photosAdapter.putPhotos(name, items);
                }

                // A Google Photos result also refreshes that album's tile with its first thumbnail
                // and photo count; a null list means the load failed and leaves the tile
                // unchanged.
                if (name.equals(googlePhotos)) {
                    if (items != null) {
                        String image = items.size() > 0 ? items.get(0).getImageThumbURI() : null;
                        albumsAdapter.updateGooglePhotosAlbum(new AlbumsAdapter.AlbumItem(name, image, items.size()));
                    }
                }
            }
        });
    }
}
