/*
 * Stand-in for Facebook's Graph servers, which the Facebook SDK calls on its own (app settings,
 * events, the profile after a login): the host has none, so every request fails at once and none
 * leaves this machine.
 */
package device;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;

import java.net.HttpURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection toHttpConnection(GraphRequestBatch requests) {
        throw new FacebookException("No Facebook servers on this host");
    }
}
