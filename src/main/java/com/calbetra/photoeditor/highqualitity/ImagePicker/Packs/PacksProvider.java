/*
 * Fetches picture packs from a remote JSON service and turns them into album and photo items for
 * the picker adapters. loadAlbums requests the base URL, and loadImages requests the base URL plus
 * an album id. Both parse the reply in the client's callback and hand the finished list to the
 * listener only when every entry parses. Image and thumbnail addresses are built by joining the
 * base URL, the album id, a folder segment and a file name. loadImages cancels any stored requests
 * before it starts its own, and cancel() aborts whatever handles are stored in requestList.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.Packs;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.calbetra.photoeditor.highqualitity.ImagePicker.AlbumsAdapter;
import com.calbetra.photoeditor.highqualitity.ImagePicker.DataProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.PhotosAdapter;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import us.quasatro.utils.L;

public class PacksProvider implements DataProvider {

    private Context context;
    /**
     * Holds handles of in-flight requests that cancel() can abort; loadImages adds its handle
     * here.
     */
    private ArrayList<RequestHandle> requestList;
    private final AsyncHttpClient client;
    /**
     * Root of every request and every built image URL, and it can be overridden with the
     * packs.base.url system property. Ids and file names are appended directly, so it needs a
     * trailing slash.
     */
    private final String BASE_URL_PACKS;

    private final String PACKS = "packs";
    private final String PACKS_ALBUMS = "albums";

    private final String PACKS_ALBUMS_ID = "id";
    private final String PACKS_ALBUMS_TITLE = "title";
    private final String PACKS_ALBUMS_THUMBNAIL = "thumbnail";
    private final String PACKS_ALBUMS_IMAGE_COUNT = "count";
    private final String PACKS_ALBUMS_IMAGES = "images";

    public PacksProvider(Context context) {
        this.context = context;
        requestList = new ArrayList<>();
        client = new AsyncHttpClient();
        BASE_URL_PACKS = System.getProperty("packs.base.url", "https://api.photo-packs.example/packs/");
    }

    @Override
    public void cancel() {
        // Passing true lets a request that is already running be interrupted. Clearing the list
        // afterwards stops cancelled handles from piling up.
        for (RequestHandle request : requestList) {
            request.cancel(true);
        }
        requestList.clear();
    }

    @Override
    public void loadAlbums(final AlbumsLoadListener albumsLoadListener) {
        // Filled inside the response callback, so a new list is built for each call and handed to
        // the listener whole.
        final ArrayList<AlbumsAdapter.AlbumItem> albumsItems = new ArrayList<>();

        // Expects a root object holding an "albums" array of objects, each with id, title,
        // thumbnail and count.
        client.get(context, BASE_URL_PACKS,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        // A failure is only logged, and the listener is not called, so the caller
                        // gets no result at all.
                        L.e(t.getMessage());
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        try {
                            JSONArray jsonArray = json.getJSONArray(PACKS_ALBUMS);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String title = jsonArray.getJSONObject(i).getString(PACKS_ALBUMS_TITLE);
                                String thumbnail = jsonArray.getJSONObject(i).getString(PACKS_ALBUMS_THUMBNAIL);
                                String id = jsonArray.getJSONObject(i).getString(PACKS_ALBUMS_ID);
                                int imageCount = jsonArray.getJSONObject(i).getInt(PACKS_ALBUMS_IMAGE_COUNT);

                                // Example: with id "7" and thumbnail "cover.jpg", this gives the
                                // base URL followed by "7/thumbnail/cover.jpg".
                                String thumbUrl = BASE_URL_PACKS + id + "/thumbnail/" + thumbnail;


                                albumsItems.add(new AlbumsAdapter.AlbumItem(title, thumbUrl, imageCount, id));
                            }
                            // Reached only if every album parsed. A missing key or a wrong type in
                            // any entry jumps to the catch, so no partial list is delivered.
                            albumsLoadListener.onAlbumsLoaded(albumsItems);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void loadImages(final String albumID, String sortOrder, final PhotosLoadListener photosLoadListener) {
        final ArrayList<PhotosAdapter.PhotosItem> photosItems = new ArrayList<>();

        // Cancelling first leaves requestList holding only this newest images request.
        cancel();
        // Album replies carry an "images" array of plain file-name strings. Each name is used for
        // both a thumbnail URL and a full-size URL.
        requestList.add(client.get(context, BASE_URL_PACKS + albumID,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        L.e(t.getMessage());
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject json) {
                        super.onSuccess(statusCode, headers, json);
                        try {
                            JSONArray jsonArray = json.getJSONArray(PACKS_ALBUMS_IMAGES);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                String fileName = jsonArray.getString(i);

                                String thumbUrl = BASE_URL_PACKS + albumID + "/thumbnail/" + fileName;
                                // Example: album "7" and file "a.png" give ".../7/thumbnail/a.png"
                                // and ".../7/original/a.png", and the bare name is kept as the
                                // item's third value.
                                String originalUrl = BASE_URL_PACKS + albumID + "/original/" + fileName;
                                photosItems.add(new PhotosAdapter.PhotosItem(thumbUrl, originalUrl, fileName));
                            }
                            // The album id is passed back so the listener can tell which album the
                            // photos belong to.
                            photosLoadListener.onPhotosLoaded(albumID, photosItems);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    }
                }));
    }
}
