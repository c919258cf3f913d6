/*
 * Stock image tab of the image picker: a searchable grid of Pixabay photos. PixabayProvider
 * results feed PixabayAdapter, and the adapter's scroll trigger calls back into the provider, so
 * more pages load as the user scrolls. A search, an empty search or a pull-to-refresh clears the
 * grid and restarts from position 0 with the current query. Choosing an image hands its full-HD
 * URL to the parent fragment.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Stock;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ImagePickerProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.ItemDecorationAlbumColumns;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Exporter;

import java.util.List;

import us.quasatro.utils.L;

public class StockFragment extends BaseFragment implements PixabayAdapter.PositionListener
		, PixabayProvider.RequestListener {

	private PixabayAdapter pixabayAdapter;

	private RecyclerView recyclerView;

	private PixabayProvider pixabayProvider;

	private EditText searchStock;

	/**
	 * Holds the last query sent; null stands for an empty query. Refresh and paging reuse it.
	 */
	private String lastImagesName;

	private ImageView clearButton;

	private ImagePickerProvider uriListener;

	private SwipeRefreshLayout refreshLayout;

	@Override
	protected int getLayout() {
		return R.layout.fragment_stock;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Returns Glide to normal memory use after onViewCreated raised it to HIGH, and cancels
	 * outstanding searches.
	 */
	@Override
	public void onDetach() {
		Glide.get(getActivity()).setMemoryCategory(MemoryCategory.NORMAL);
		if (pixabayProvider != null) {
			pixabayProvider.cancelRequest();
		}
		super.onDetach();
	}

	@Override
	public void onItemClick(String url) {
		if (url != null) {
			uriListener.onUriResult(url, "stock");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	/**
	 * Runs for every provider reply. On an error the null hit list reaches putImages, which stops
	 * further paging triggers until a later reply brings hits. The null check covers the first
	 * request, which is sent before refreshLayout is looked up.
	 */
	@Override
	public void onResponse(List<PixabayProvider.Hit> hits, String err) {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		if (err != null) {
			L.e(err);
		}
		pixabayAdapter.putImages(hits);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The parent fragment must implement ImagePickerProvider, or this cast throws.
		uriListener = (ImagePickerProvider) getParentFragment();

		Glide.get(getActivity()).setMemoryCategory(MemoryCategory.HIGH);

		clearButton = view.findViewById(R.id.stock_clear_text);
		recyclerView = view.findViewById(R.id.stock_recyclerView);
		recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources()
				.getDimensionPixelSize(R.dimen.d3), getResources().getInteger(R.integer.i3), false));
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
				getResources().getInteger(R.integer.i3));
		recyclerView.setLayoutManager(layoutManager);

		pixabayProvider = new PixabayProvider(getActivity());
		pixabayProvider.setOnRequestListener(this);

		pixabayAdapter = new PixabayAdapter(getActivity());
		pixabayAdapter.setOnPositionListener(this);
		recyclerView.setAdapter(pixabayAdapter);

		// Sends the first load before refreshLayout is found below; lastImagesName is null on a
		// fresh fragment.
		pixabayProvider.requestMore(lastImagesName, 0);
		searchStock = view.findViewById(R.id.stock_search);
		searchStock.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					recyclerView.scrollToPosition(0);
					// A non-empty query replaces lastImagesName; an empty one goes back to the
					// default results. Either way the grid is cleared.
					pixabayAdapter.clearAll();
					if (v.getText().length() != 0) {
						lastImagesName = v.getText().toString();
						pixabayProvider.requestMore(lastImagesName, 0);
					} else {
						lastImagesName = null;
						pixabayProvider.requestMore(null, 0);
					}
					if (refreshLayout != null) {
						refreshLayout.setRefreshing(true);
					}
					return true;
				}
				return false;
			}
		});
		searchStock.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearButton.setVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text only hides the button; the results stay until the next search.
				searchStock.setText("");
			}
		});

		refreshLayout = view.findViewById(R.id.stock_swipe_refresh);
		// The spinner runs for the first load and stops in onResponse.
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh repeats the current query from the first page.
				pixabayAdapter.clearAll();
				pixabayProvider.requestMore(lastImagesName, 0);
			}
		});
		ImageView pixabay = view.findViewById(R.id.stock_pixabay_icon);
		pixabay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exporter.goToPixabay();
			}
		});
	}

	/**
	 * The adapter calls this with its item count. A true result means page 0, so the grid is
	 * cleared before that page's hits arrive and are appended.
	 */
	@Override
	public void updateRequest(int position) {
		if(pixabayProvider.requestMore(lastImagesName, position)){
			pixabayAdapter.clearAll();
		}
	}
}
