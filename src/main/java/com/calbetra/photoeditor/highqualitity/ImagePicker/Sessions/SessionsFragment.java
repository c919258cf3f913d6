/*
 * Hosts the sessions grid inside a parent picker fragment and reloads the list whenever the
 * application reports an update. onViewCreated builds the grid, registers this fragment as the
 * application's update listener and requests a sync, with the refresh spinner shown until
 * loadSessions runs. Pull-to-refresh only requests another sync; the list itself is rebuilt in
 * onUpdateView, and only while the fragment is visible. Glide's memory category is raised once the
 * view is created and set back to normal on detach.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Sessions;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.UpdateView;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ItemDecorationAlbumColumns;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

public class SessionsFragment extends BaseFragment implements SessionsAdapter.ItemClickListener, UpdateView {

    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private SessionsAdapter sessionsAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ImagePickerProvider imagePickerProvider;

    /**
     * Rescans the session folders, hides the spinner, shows the empty layout when no sessions are
     * found, and passes the list to the adapter.
     */
    private void loadSessions() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        SessionsManager.getSessionsList(new SessionsManager.SessionsListListener() {
            @Override
            public void onResult(List<SessionsAdapter.SessionsItem> list) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // Zero sessions shows the empty placeholder; one or more hides it.
                emptyLayout.setVisibility(list.size() != 0 ? View.GONE : View.VISIBLE);
                sessionsAdapter.putImages(list);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sessions;
    }

    @Override
    public void onDetach() {
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
        super.onDetach();
    }

    @Override
    public void onItemClick(String sessionId) {
        // Forwards the tapped session id to the parent picker fragment.
        imagePickerProvider.onSessionClick(sessionId);
    }

    @Override
    public void onUpdateView() {
        // Updates that arrive while the fragment is not visible are ignored.
        if (isVisible()) {
            loadSessions();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent fragment must implement ImagePickerProvider, otherwise this cast throws.
        imagePickerProvider = (ImagePickerProvider) getParentFragment();
        Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);

        emptyLayout = view.findViewById(R.id.sessions_empty);
        recyclerView = view.findViewById(R.id.sessions_recyclerView);
        // Puts d12 pixels of spacing between columns and takes the column count from i2, matching
        // the layout manager below.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources()
                .getDimensionPixelSize(R.dimen.d12),
                getResources().getInteger(R.integer.i2),
                true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.i2));
        recyclerView.setLayoutManager(gridLayoutManager);
        sessionsAdapter = new SessionsAdapter(getActivity(), communicator);
        sessionsAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(sessionsAdapter);
        refreshLayout = view.findViewById(R.id.sessions_swipe_refresh);
        // The spinner stays on until loadSessions clears it.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                QuasatroApplication.get().sessionsSync();
            }
        });

        // Registering before the sync is requested means this fragment is already the listener
        // when the application sends an update.
        QuasatroApplication.get().setUpdateViewListener(this);
        QuasatroApplication.get().sessionsSync();
    }
}
