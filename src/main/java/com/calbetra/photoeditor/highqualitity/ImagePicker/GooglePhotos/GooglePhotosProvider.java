/*
 * Supplies a single Google Photos album and its images to the picker through the DataProvider
 * interface. loadAlbums builds that one album at once from the application's cached list, while
 * loadImages first gets a usable OAuth token through getToken and then pages through the library
 * search with getGooglePhotos, gathering every supported image into one list. Tokens come from
 * AccountManager for the signed-in account and are kept in PrefWrapper for reuse; a stored token
 * is first probed against the albums endpoint and replaced if rejected. All requests share one
 * AsyncHttpClient and one RequestParams, so headers and page tokens set for one request carry over
 * to the next, and cancel stops them all.
 */
package com.calbetra.photoeditor.highqualitity.ImagePicker.GooglePhotos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calbetra.photoeditor.highqualitity.General.AccountHelper;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.ImagePicker.AlbumsAdapter;
import com.calbetra.photoeditor.highqualitity.ImagePicker.DataProvider;
import com.calbetra.photoeditor.highqualitity.ImagePicker.PhotosAdapter;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.quasatro.utils.L;

public class GooglePhotosProvider implements DataProvider {

    private static final String GOOGLE_PHOTOS_NEXT_PAGE = "nextPageToken";
    /**
     * The fields mask limits each media item to baseUrl, id and mimeType plus the next page token;
     * getGooglePhotos lets a system property replace this URL.
     */
    private static final String BASE_API_URL = "https://photoslibrary.googleapis.com/v1/mediaItems:search?fields=mediaItems(baseUrl%2Cid%2CmimeType)%2CnextPageToken";
    private static final String ALBUM_API_URL = "https://photoslibrary.googleapis.com/v1/albums";
    /**
     * Shared by every request of this provider; setToken and getGooglePhotos change state on them
     * that carries over between calls.
     */
    private AsyncHttpClient client;
    private RequestParams params;
    private Context context;

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    /**
     * Set from AccountHelper at the start of loadAlbums and loadImages; generateNewToken reads it,
     * so it must be set before any token request.
     */
    private String accountEmail;

    private Activity activity;

    public GooglePhotosProvider(Context context) {
        this.context = context;
        // The context must be an Activity or this cast throws; the Activity lets AccountManager
        // show its own prompt when the account needs the user's approval.
        activity = (Activity) context;
        params = new RequestParams();
        client = new AsyncHttpClient();
    }

    /**
     * Requests a read-only photo library token for the current account; the answer arrives later
     * in OnTokenAcquired, not as a return value.
     */
    private void generateNewToken(final OnGenerateTokenSuccessListener onGenerateTokenSuccessListener) {
        Account account = new Account(accountEmail, ACCOUNT_TYPE_GOOGLE);
        AccountManager accountManager = AccountManager.get(context);
        final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly";
        accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, new Bundle(), activity, new OnTokenAcquired(onGenerateTokenSuccessListener), null);
    }

    /**
     * Turns the AccountManager result into a token string or null, and saves a returned token for
     * getToken to reuse on the next load.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        OnGenerateTokenSuccessListener onResultListener;

        public OnTokenAcquired(OnGenerateTokenSuccessListener onResultListener) {
            this.onResultListener = onResultListener;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            // Get the result of the operation from the AccountManagerFuture.
            Bundle bundle;
            try {
                // getResult throws if the request was cancelled, failed or could not authenticate,
                // and each such case reports null; a bundle lacking the token key yields a null
                // token that is still saved and passed on.
                bundle = result.getResult();
                if (bundle != null) {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    PrefWrapper.set("pref_google_photos_token", token);
                    onResultListener.onGenerateResult(token);
                } else {
                    onResultListener.onGenerateResult(null);
                }

            } catch (Exception e) {
                onResultListener.onGenerateResult(null);
            }
        }
    }

    private interface OnGenerateTokenSuccessListener {

        void onGenerateResult(String token);
    }

    /**
     * Receives the full image list after the last page, or null when a page failed or could not be
     * parsed.
     */
    private interface ResultListener {

        void onResult(ArrayList<PhotosAdapter.PhotosItem> loadedImages);
    }

    private interface OnValidTokenListener {

        void onResult(String token);
    }

    /**
     * Recursive: each successful page appends to the same loadedImages list and, when the reply
     * has a next page token, requests the next page with it; only the final page calls
     * resultListener. For example, pages with 100, 100 and 40 supported images give one callback
     * with 140 items.
     */
    private void getGooglePhotos(final String token, final String nextPageToken, final ArrayList<PhotosAdapter.PhotosItem> loadedImages, final ResultListener resultListener) {

        // params is shared between calls; each page overwrites the previous pageToken. The first
        // call passes null, which put ignores, so the last load's token is removed first.
        params.remove("pageToken");
        params.put("pageToken", nextPageToken);

        // Headers are attached to the client before every page request.
        setToken(token);

        client.post(context, System.getProperty("google.photos.search.url", BASE_API_URL), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // An empty JSON object ends the walk with the images collected so far.
                    if (response.length() != 0) {
                        JSONArray mediaItems = response.getJSONArray("mediaItems");
                        for (int i = 0; i < mediaItems.length(); i++) {
                            JSONObject mediaItem = (JSONObject) mediaItems.get(i);
                            // Items without a mimeType are skipped, as are types isSupportedImage
                            // rejects; baseUrl is used as both the image and the thumbnail URI.
                            if (!mediaItem.isNull("mimeType")) {
                                if (isSupportedImage(mediaItem.getString("mimeType"))) {
                                    String uri = mediaItem.getString("baseUrl");

                                    String id = mediaItem.getString("id");
                                    loadedImages.add(new PhotosAdapter.PhotosItem(uri, uri, id));
                                }
                            }
                        }
                        if (!response.isNull(GOOGLE_PHOTOS_NEXT_PAGE)) {
                            getGooglePhotos(token, response.getString(GOOGLE_PHOTOS_NEXT_PAGE), loadedImages, resultListener);
                        } else {
                            resultListener.onResult(loadedImages);
                        }
                    } else {
                        resultListener.onResult(loadedImages);
                    }
                } catch (JSONException exc) {
                    resultListener.onResult(null);
                    L.e(exc.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable
                    throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Network and HTTP errors also report null, and the walk stops at the failing
                // page.
                resultListener.onResult(null);
                L.e(throwable.getMessage());
            }
        });
    }

    /**
     * Case-insensitive substring test: "image/JPEG" becomes "image/jpeg" and passes, while
     * "image/gif" or "video/mp4" fail.
     */
    private boolean isSupportedImage(String mimeType) {
        mimeType = mimeType.toLowerCase();
        return mimeType.contains("/jpg") || mimeType.contains("/jpeg") || mimeType.contains("/png") || mimeType.contains("/bmp");
    }

    /**
     * The headers go on the client itself, so every later request through it, the albums probe and
     * each search page alike, carries this bearer token.
     */
    private void setToken(String token) {
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Bearer " + token);
    }

    /**
     * Delivers the token to use; a token fresh from AccountManager is passed on unchecked, while a
     * stored one is probed first.
     */
    private void getToken(final OnValidTokenListener onValidTokenListener) {
        final String token = PrefWrapper.get("pref_google_photos_token", null);
        if (token != null) {
            // Probe the albums endpoint to check whether the stored token is still accepted
            setToken(token);
            client.get(context, System.getProperty("google.photos.albums.url", ALBUM_API_URL), new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Only 401 and 403 lead to a new token; any other failure passes the stored
                    // token on, and the search request reports its own error. The rejected token
                    // is dropped from the account first, or the account hands it back again.
                    if (statusCode == 403 || statusCode == 401) {
                        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE_GOOGLE, token);
                        generateNewToken(new OnGenerateTokenSuccessListener() {
                            @Override
                            public void onGenerateResult(String newToken) {
                                onValidTokenListener.onResult(newToken);
                            }
                        });
                    } else {
                        onValidTokenListener.onResult(token);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A 401 or 403 that reaches onSuccess also fetches a fresh token, here without
                    // invalidating the stored one; any other success keeps the stored token.
                    if (statusCode == 403 || statusCode == 401) {
                        generateNewToken(new OnGenerateTokenSuccessListener() {
                            @Override
                            public void onGenerateResult(String newToken) {
                                onValidTokenListener.onResult(newToken);
                            }
                        });
                    } else {
                        onValidTokenListener.onResult(token);
                    }
                }
            });
        } else {
            generateNewToken(new OnGenerateTokenSuccessListener() {
                @Override
                public void onGenerateResult(String newToken) {
                    onValidTokenListener.onResult(newToken);
                }
            });
        }
    }

    @Override
    public void cancel() {
        // Cancels every pending request of the shared client, token probe and search pages
        // included; true allows running ones to be interrupted.
        client.cancelAllRequests(true);
    }

    @Override
    public void loadAlbums(AlbumsLoadListener listener) {
        // With no signed-in account the listener gets null instead of a list. Otherwise it answers
        // at once, without network, from the application's cached Google Photos list: its first
        // thumbnail and size when filled, or the packaged icon and a size of -1 when empty.
        accountEmail = AccountHelper.getAccountEmail();
        if (accountEmail != null) {
            String image;
            int size;
            ArrayList<PhotosAdapter.PhotosItem> items = QuasatroApplication.get().getGooglePhotos();
            if (!items.isEmpty()) {
                image = items.get(0).getImageThumbURI();
                size = items.size();
            } else {
                image = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/drawable/google_photos_icon";
                size = -1;
            }

            ArrayList<AlbumsAdapter.AlbumItem> singleAlbum = new ArrayList<>();
            // The Google Photos label is passed twice, as the album name and as the last
            // constructor value.
            singleAlbum.add(new AlbumsAdapter.AlbumItem(context.getResources().getString(R.string.google_photos), image, size,
                    context.getResources().getString(R.string.google_photos)));
            listener.onAlbumsLoaded(singleAlbum);
        } else {
            listener.onAlbumsLoaded(null);
        }
    }

    @Override
    public void loadImages(String bucketId, final String albumName, final PhotosLoadListener listener) {

        final String googlePhotos = context.getResources().getString(R.string.google_photos);
        accountEmail = AccountHelper.getAccountEmail();
        if (accountEmail != null) {
            getToken(new OnValidTokenListener() {
                @Override
                public void onResult(String token) {
                    if (token != null) {
                        final ArrayList<PhotosAdapter.PhotosItem> photosItems = new ArrayList<>();
                        getGooglePhotos(token, null, photosItems, new ResultListener() {
                            @Override
                            public void onResult(ArrayList<PhotosAdapter.PhotosItem> loadedImages) {
                                listener.onPhotosLoaded(googlePhotos, loadedImages);
                            }
                        });
                    } else {
                        listener.onPhotosLoaded(googlePhotos, null);
                        L.i("No Google Photos Token");
                    }
                }
            });
        } else {
            listener.onPhotosLoaded(googlePhotos, null);
        }
    }
}
