/*
 * Fetches pages of stock photo search results from the Pixabay API and hands them to one
 * RequestListener. requestMore turns a list position into a page number and sends a GET unless
 * another request is outstanding, as tracked by requestPermission. Each hit keeps only its
 * thumbnail and full-HD URLs. A reply delivers either a hit list with a null error, or a null list
 * with a message.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Stock;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.quasatro.utils.L;

public class PixabayProvider {

	private final String BASE_URL_PIXABAY = "https://pixabay.com/api/";

	private final String PIXABAY_KEY = "YOUR_PIXABAY_API_KEY";

	private final String PIXABAY_FULLHD_URL = "fullHDURL";

	private final String PIXABAY_WEB_FORMAT_URL = "webformatURL";

	private final int DEFAULT_PER_PAGE = 36;

	private final AsyncHttpClient client;

	private Context context;

	private RequestListener requestListener;

	/**
	 * True while no request is in flight. It is cleared when a request is sent. It is set again on
	 * success, or by a position-0 call, which also cancels whatever is pending.
	 */
	private boolean requestPermission = true;

	public PixabayProvider(Context context) {
		this.context = context;
		client = new AsyncHttpClient();
	}

	public void cancelRequest() {
		client.cancelAllRequests(true);
	}

	// Returns true when the first page is requested
	public boolean requestMore(String query, int position) {
		if (position == 0) {
			cancelRequest();
			requestPermission = true;
		}
		// Pages of 36 follow from the count of items already shown. Position 0 gives page 0 and
		// asks for page 1, position 36 gives page 1 and asks for page 2, and position 37 rounds up
		// to page 2 and asks for page 3.
		int page = (int) Math.ceil(position / (double) DEFAULT_PER_PAGE);
		RequestParams requestParams = new RequestParams();
		requestParams.put("key", PIXABAY_KEY);
		requestParams.put("q", query);
		requestParams.put("per_page", DEFAULT_PER_PAGE);
		requestParams.put("page", page + 1);
		requestParams.put("image_type", "photo");
		if (requestPermission) {
			requestPermission = false;
			// The endpoint can be replaced through the pixabay.base.url system property.
			client.get(context, System.getProperty("pixabay.base.url", BASE_URL_PIXABAY), requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					requestPermission = true;
					try {
						JSONArray array = response.getJSONArray("hits");
						List<Hit> hits = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							hits.add(new Hit(
									array.getJSONObject(i).getString(PIXABAY_WEB_FORMAT_URL),
									array.getJSONObject(i).getString(PIXABAY_FULLHD_URL)
							));
						}
						// Called only when every hit parses. A parse error is logged and reported
						// as a failure.
						requestListener.onResponse(hits, null);
					} catch (Exception e) {
						L.e("Pixabay response failure. msg = " + e.getMessage());
						requestListener.onResponse(null, e.getMessage());
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
					super.onFailure(statusCode, headers, response, e);
					// A plain-text error body, reported as the JSON one below.
					requestListener.onResponse(null, e.getMessage());
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
					super.onFailure(statusCode, headers, e, response);
					requestListener.onResponse(null, e.getMessage());
				}
			});
		}
		// True when the page is 0, as for position 0; StockFragment clears its grid on true.
		return (page == 0);
	}

	public void setOnRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	public interface RequestListener {
		void onResponse(List<Hit> hits, String err);
	}

	public class Hit {

		private String webformatURL;

		private String fullHDURL;

		public Hit(String webformatURL, String fullHDURL) {
			this.webformatURL = webformatURL;
			this.fullHDURL = fullHDURL;
		}

		public String getFullHDURL() {
			return fullHDURL;
		}

		public String getWebformatURL() {
			return webformatURL;
		}
	}


}
