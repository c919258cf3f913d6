/*
 * Wraps one AsyncHttpClient for every call to the app's server: login, sign-up, password and
 * profile changes, subscription reporting and session sync. Form calls go through post and answer,
 * which store any returned login before the SignUpListener hears the result. Because of that,
 * later calls carry the new Bearer token from headers. A social login first runs the provider's
 * own sign-in, and the hosting activity must forward its results to onActivityResult. The
 * provider's token is then posted to login/ followed by the type.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.SignUp.UserProfile;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import us.quasatro.utils.L;

/**
 * Client of the app's own server. Form posts are answered with JSON {"success":bool,"message":str}
 * that may also carry the login "token" and the "profile"; both are stored. The session sync
 * posts and gets back protobuf bytes. The stored token goes with every request as a Bearer header.
 */
public class APIClient {

    /**
     * Shared result callback; message is the server's or the error's text and may be null.
     */
    public interface SignUpListener {
        void onSuccess(boolean success, String message);
    }

    /**
     * onResult serves updateSessions and onBinaryResult serves checkSessions; each call uses only
     * one of them.
     */
    public interface SyncSessionsListener {
        void onResult(boolean result, int accountId);

        void onBinaryResult(boolean result, byte[] binary);
    }

    private final Context context;
    /**
     * One client for all requests; its handlers are called back asynchronously once an answer
     * arrives.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Stays null until the first Facebook login, so until then onActivityResult forwards nothing;
     * each later Facebook login replaces it.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Holds the pending Google sign-in's listener until onActivityResult takes it; a second Google
     * loginWith before the result comes overwrites the first listener.
     */
    private SignUpListener googleListener;

    public APIClient(Context context) {
        this.context = context;
    }

    /**
     * Reads the profile of the stored login. Without a stored login the answer is (false, null).
     */
    public void loadProfile(SignUpListener listener) {
        // The request is only sent when a token is stored, since the profile call depends on the
        // Bearer header.
        if (PrefWrapper.get(QuasatroConstants.PREF_LOGIN_TOKEN, null) == null)
            listener.onSuccess(false, null);
        else
            client.get(context, url("profile"), headers(), null, answer(listener));
    }

    public void localLogin(String email, String password, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        post("login", params, listener);
    }

    /**
     * Starts the provider's own sign-in ("facebook" or "google"). Its answer comes back through
     * onActivityResult, and the provider's token is then handed to the server.
     */
    public void loginWith(Activity activity, String type, final SignUpListener listener) {
        if (QuasatroConstants.LOGIN_TYPE_FACEBOOK.equals(type)) {
            // A new manager for each login; onActivityResult forwards results to whichever manager
            // was created last.
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // For this login type the server receives the Facebook access token.
                    socialLogin(QuasatroConstants.LOGIN_TYPE_FACEBOOK, loginResult.getAccessToken().getToken(), listener);
                }

                @Override
                public void onCancel() {
                    // A cancel reports failure with no message, so callers have nothing to show.
                    listener.onSuccess(false, null);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onSuccess(false, error.getMessage());
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        } else {
            // Any type other than facebook takes this Google path.
            googleListener = listener;
            // The login only finishes if the activity passes its onActivityResult calls, with this
            // request code, on to this client.
            activity.startActivityForResult(googleClient(activity).getSignInIntent(), QuasatroConstants.REQUEST_CODE_GOOGLE_ACCOUNT);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google branch needs a waiting listener; any other result, including a Google one
        // with no listener, goes to the Facebook manager when one exists.
        if (requestCode == QuasatroConstants.REQUEST_CODE_GOOGLE_ACCOUNT && googleListener != null) {
            SignUpListener listener = googleListener;
            // Cleared before the result is handled, so a repeated result for the same request
            // cannot notify the listener twice.
            googleListener = null;
            try {
                // getResult throws ApiException when the sign-in failed or was cancelled; on
                // success the ID token requested in googleClient is sent to the server.
                socialLogin(QuasatroConstants.LOGIN_TYPE_GOOGLE,
                        GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class).getIdToken(), listener);
            } catch (ApiException e) {
                // A cancelled sign-in is no error to show.
                listener.onSuccess(false, resultCode == Activity.RESULT_OK ? e.getMessage() : null);
            }
        } else if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both password fields are sent unchecked; a mismatch can only come back in the server's
     * answer.
     */
    public void signUp(String name, String email, String password, String confirmPassword, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);
        params.put("confirm_password", confirmPassword);
        post("signup", params, listener);
    }

    /**
     * link is the whole confirmation link from the email.
     */
    public void confirmProfile(String link, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("link", link);
        post("confirm", params, listener);
    }

    public void forgotPassword(String email, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        post("password/forgot", params, listener);
    }

    /**
     * link is the whole recovery link from the email.
     */
    public void recoverPassword(String link, String password, String confirmPassword, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("link", link);
        params.put("password", password);
        params.put("confirm_password", confirmPassword);
        post("password/recover", params, listener);
    }

    public void changePassword(String oldPassword, String password, String confirmPassword, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("old_password", oldPassword);
        params.put("password", password);
        params.put("confirm_password", confirmPassword);
        post("password/change", params, listener);
    }

    public void changeName(String name, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        post("profile/name", params, listener);
    }

    /**
     * The picture's bytes are the request body.
     */
    public void changeAvatar(byte[] avatar, SignUpListener listener) {
        // Goes through answer, so a returned token or profile, avatar included, is stored before
        // the listener hears of success.
        postBinary("profile/avatar", avatar, answer(listener));
    }

    public void deleteAccount(final SignUpListener listener) {
        // Wraps the caller's listener so the local login is cleared only when the server confirms
        // the deletion.
        post("account/delete", new RequestParams(), new SignUpListener() {
            @Override
            public void onSuccess(boolean success, String message) {
                if (success)
                    clearLogin();
                listener.onSuccess(success, message);
            }
        });
    }

    /**
     * type is the profile's login type; a social login is also ended at its provider.
     */
    public void logout(String type, SignUpListener listener) {
        if (QuasatroConstants.LOGIN_TYPE_GOOGLE.equals(type)) {
            // Only the provider sign-out starts here; what happens on completion or failure is
            // left to the two callbacks, which receive this client and the listener.
            googleClient(context).signOut()
                    .addOnCompleteListener(new SignUpCompleteCallback(this, listener))
                    .addOnFailureListener(new SignUpFailureCallback(this, listener));
        } else {
            // The Facebook SDK session is ended first; for both Facebook and local logins the
            // server logout follows.
            if (QuasatroConstants.LOGIN_TYPE_FACEBOOK.equals(type))
                LoginManager.getInstance().logOut();
            logoutLocal(listener);
        }
    }

    /**
     * Tells the server, then forgets the login here whatever it answered.
     */
    public void logoutLocal(final SignUpListener listener) {
        post("logout", new RequestParams(), new SignUpListener() {
            @Override
            public void onSuccess(boolean success, String message) {
                // Runs on success and on failure, and the caller always hears true, so a network
                // error never leaves the user logged in on the device.
                clearLogin();
                listener.onSuccess(true, message);
            }
        });
    }

    /**
     * purchase is the purchase's original JSON from the Play Store.
     */
    public void subscribe(String purchase, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("purchase", purchase);
        post("subscribe", params, listener);
    }

    /**
     * Sends a SynchronizeMessage listing; the answer is the server's SynchronizeMessage.
     */
    public void checkSessions(byte[] message, final SyncSessionsListener listener) {
        // The raw answer bytes go to the listener as they are; parsing them is the caller's job.
        postBinary("sessions/check", message, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                listener.onBinaryResult(true, body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                L.e("checkSessions: " + error.getMessage());
                // A failure always reports null bytes, never a partial body.
                listener.onBinaryResult(false, null);
            }
        });
    }

    /**
     * Sends a SynchronizeMessage with the files; the JSON answer carries the "account_id".
     */
    public void updateSessions(byte[] message, final SyncSessionsListener listener) {
        postBinary("sessions/update", message, new Answer() {
            @Override
            void onAnswer(boolean success, JSONObject json, String message) {
                // A missing account_id gives 0 through optInt, the same value a failure reports.
                listener.onResult(success, success ? json.optInt("account_id") : 0);
            }
        });
    }

    /**
     * type becomes the last part of the path, e.g. google posts to login/google.
     */
    private void socialLogin(String type, String token, SignUpListener listener) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        post("login/" + type, params, listener);
    }

    private GoogleSignInClient googleClient(Context context) {
        // requestIdToken with the server client id from resources is what makes the signed-in
        // account carry the ID token that onActivityResult sends.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_server_client_id))
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(context, options);
    }

    /**
     * The system property api.base.url, when set, points the client at another server (tests).
     */
    private static String url(String path) {
        // With the property unset, a path such as profile/name is appended straight to BASE_URL,
        // so BASE_URL has to end with a slash.
        return System.getProperty("api.base.url", QuasatroConstants.BASE_URL) + path;
    }

    private Header[] headers() {
        String token = PrefWrapper.get(QuasatroConstants.PREF_LOGIN_TOKEN, null);
        // Without a stored token, requests go out with no Authorization header at all, as login
        // and sign-up need.
        return token == null ? new Header[0] : new Header[]{new BasicHeader("Authorization", "Bearer " + token)};
    }

    private void post(String path, RequestParams params, SignUpListener listener) {
        // Every form call passes through here, so each answer goes through answer and may store a
        // login.
        client.post(context, url(path), headers(), params, null, answer(listener));
    }

    private void postBinary(String path, byte[] body, ResponseHandlerInterface handler) {
        // The entity sends the bytes as the whole body, with no form encoding.
        client.post(context, url(path), headers(), new ByteArrayEntity(body), "application/octet-stream", handler);
    }

    /**
     * A successful answer's token and profile are kept before the listener hears it.
     */
    private Answer answer(final SignUpListener listener) {
        return new Answer() {
            @Override
            void onAnswer(boolean success, JSONObject json, String message) {
                // A failed answer leaves the stored login as it was.
                if (success)
                    keepLogin(json);
                listener.onSuccess(success, message);
            }
        };
    }

    /**
     * The profile is stored as UserProfile keeps it; its "avatar" (base64) becomes the avatar file.
     */
    private void keepLogin(JSONObject json) {
        // The token is replaced only when the answer has one, so calls such as changeName keep the
        // current login.
        if (json.has("token"))
            PrefWrapper.set(QuasatroConstants.PREF_LOGIN_TOKEN, json.optString("token"));
        JSONObject profile = json.optJSONObject("profile");
        if (profile != null) {
            // The opt getters turn missing fields into empty strings or 0 instead of throwing.
            new UserProfile(profile.optString("name"), profile.optString("type"), profile.optInt("account_id")).save();
            if (profile.has("avatar")) {
                try {
                    // The avatar file in the files folder is overwritten; a write error is only
                    // logged and does not change the reported result.
                    FileUtils.writeByteArrayToFile(new File(context.getFilesDir(), "avatar"),
                            Base64.decode(profile.optString("avatar"), Base64.DEFAULT));
                } catch (IOException e) {
                    L.e(e.getMessage());
                }
            }
        }
    }

    private void clearLogin() {
        // With no token stored, loadProfile answers (false, null) without a request, and headers
        // sends no Authorization header.
        PrefWrapper.set(QuasatroConstants.PREF_LOGIN_TOKEN, (String) null);
        UserProfile.clear();
    }

    /**
     * JSON answer of the server; a failed request or an answer that is no JSON counts as
     * unsuccessful, with the error's message.
     */
    private abstract static class Answer extends JsonHttpResponseHandler {
        abstract void onAnswer(boolean success, JSONObject json, String message);

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
            // An HTTP success still counts as failure unless the JSON has success true, e.g.
            // {"message":"taken"} gives (false, json, "taken").
            onAnswer(json.optBoolean("success"), json, json.optString("message", null));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject json) {
            // A JSON error body keeps its message; without such a body the transport error's
            // message is used.
            onAnswer(false, json, json != null ? json.optString("message", null) : error.getMessage());
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            // Reached when the body is not JSON, and json is null here, so onAnswer
            // implementations may read json only on success.
            onAnswer(false, null, error.getMessage());
        }
    }
}
