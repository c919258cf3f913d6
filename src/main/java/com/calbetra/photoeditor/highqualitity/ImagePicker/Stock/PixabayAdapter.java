/*
 * Grid adapter that shows stock image thumbnails through Glide and asks for more results as the
 * user scrolls. putImages appends each page of results. Binding a cell at or past currentPercent
 * of the list calls the listener's updateRequest with the item count. A click passes on the
 * image's full-HD URL.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Stock;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;
import java.util.List;

public class PixabayAdapter extends RecyclerView.Adapter<PixabayAdapter.RecyclerViewHolder> {

	private final int PER_PAGE_PERCENT = 20;

	private Context context;

	private PositionListener positionListener;

	private ArrayList<PixabayProvider.Hit> hits;

	/**
	 * Share of the list, in percent, past which binding asks for more. putImages sets 20 after a
	 * page and 100 after a failure. At 100 no position qualifies, because positions stay below the
	 * item count.
	 */
	private int currentPercent;

	public PixabayAdapter(Context context) {
		hits = new ArrayList<>();
		this.context = context;
		this.setHasStableIds(true);
	}

	public void clearAll() {
		hits.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return hits.size();
	}

	/**
	 * Items are only appended or cleared all at once, so a position keeps naming the same hit.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
		// Uses integer math. With 20 percent and 36 items the threshold is 720 / 100 = 7, so
		// binding position 7 or later calls updateRequest(36), which PixabayProvider turns into a
		// request for page 2.
		if (position >= (currentPercent * getItemCount()) / 100) {
			positionListener.updateRequest(hits.size());
		}

		RequestOptions requestOptions = new RequestOptions()
				.transforms(new CenterCrop())
				.placeholder(R.color.gray)
				.error(R.mipmap.ic_launcher);

		Glide.with(context)
				.load(hits.get(position).getWebformatURL())
				.apply(requestOptions)
				.into(holder.image);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionListener.onItemClick(hits.get(position).getFullHDURL());
			}
		});
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.item_recycle_view_image, parent, false);
		RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
		// Makes square cells one column wide: the display width divided by the i3 integer
		// resource, which StockFragment also uses as the grid's span count.
		viewHolder.image.getLayoutParams().width = QuasatroApplication.get().getDisplayWidth()
				/ context.getResources().getInteger(R.integer.i3);
		viewHolder.image.getLayoutParams().height = viewHolder.image.getLayoutParams().width;
		return viewHolder;
	}

	public void putImages(List<PixabayProvider.Hit> hits) {
		if (hits != null) {
			currentPercent = PER_PAGE_PERCENT;
			this.hits.addAll(hits);
		} else {
			currentPercent = 100;
		}
		notifyDataSetChanged();
	}

	public void setOnPositionListener(PositionListener positionListener) {
		this.positionListener = positionListener;
	}

	public interface PositionListener {
		void onItemClick(String url);

		void updateRequest(int position);
	}

	public class RecyclerViewHolder extends RecyclerView.ViewHolder {
		ImageView image;

		public RecyclerViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.recycle_view_item_image);
		}
	}

}
