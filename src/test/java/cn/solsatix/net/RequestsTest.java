/*
 * Checks RequestManager's requests against the HostSupport backend. Each request's headers carry
 * device details, the channel, the version, a shared userId and a sign from SignUtil; favourite
 * requests put their summary id into a json form parameter; and PreLoadRequest decodes an image at
 * its full size. The location header comes from the last known GPS location, so the test sets that
 * before running the application's onCreate again.
 */
package cn.solsatix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import cn.solsatix.HostSupport;
import cn.solsatix.security.SignUtil;

import com.android.volley.toolbox.PreLoadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends HostSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void everyRequestCarriesTheSignedDeviceHeaders() throws Exception {
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        // Run again after the location is set, so the location header checked below carries these
        // coordinates.
        app.onCreate();

        Map<String, String> headers = RequestManager.CatoriesRequest.newInstance(app, r -> { }, e -> { }).getHeaders();
        // A TreeSet sorts the keys, so the check holds for any map order; exactly these eleven
        // keys must be present.
        assertEquals("[channel, deviceType, location, networkType, osVersion, protocolVersion, screenSize, sign, "
                + "timestamp, userId, version]", new TreeSet<>(headers.keySet()).toString());
        // Latitude then longitude, joined by a comma with no space.
        assertEquals("31.25,121.5", headers.get("location"));
        assertEquals("1007", headers.get("channel"));
        assertEquals("1.0.1", headers.get("version"));
        // The sign is recomputed over the whole map; SignUtil skips the sign key, as the next test
        // shows, so its presence does not change the result.
        assertEquals(SignUtil.sign(headers), headers.get("sign"));
        assertFalse(headers.containsValue(null));
        // Two different request types must report the same userId.
        assertEquals(headers.get("userId"),
                RequestManager.SummariesRequest.newInstance(app, r -> { }, e -> { }, "0", "0", "1", 0, 0)
                        .getHeaders().get("userId"));
    }

    @Test
    public void signIsTheDigestOfTheOtherHeadersInKeyOrder() {
        Map<String, String> headers = new HashMap<>();
        headers.put("b", "2");
        headers.put("a", "1");
        // The keys were put in b, a order; the digest is taken over keys in sorted order, so
        // insertion order does not matter.
        assertEquals("ed04c91cf6f6ab5a01a31c0295c5da34", SignUtil.sign(headers));
        headers.put("sign", "anything");
        // Adding a sign entry leaves the digest unchanged.
        assertEquals("ed04c91cf6f6ab5a01a31c0295c5da34", SignUtil.sign(headers));
        headers.put("a", "3");
        // Changing any other value must change the digest.
        assertNotEquals("ed04c91cf6f6ab5a01a31c0295c5da34", SignUtil.sign(headers));
    }

    @Test
    public void eachRequestSendsItsOwnParameters() throws Exception {
        RequestManager.AddFavoriteRequest add = RequestManager.AddFavoriteRequest.newInstance(app, r -> { }, e -> { }, "201");
        // A second instance with another id must not change the first, so each request keeps its
        // own parameters.
        RequestManager.AddFavoriteRequest.newInstance(app, r -> { }, e -> { }, "202");
        RequestManager.RemoveFavoriteRequest remove = RequestManager.RemoveFavoriteRequest.newInstance(app, r -> { }, e -> { }, "203");
        RequestManager.RemoveFavoriteRequest.newInstance(app, r -> { }, e -> { }, "204");
        // The json parameter holds an object with the summary id under summaryId.
        assertEquals("{\"summaryId\":\"201\"}", add.getParams().get("json"));
        assertEquals("{\"summaryId\":\"203\"}", remove.getParams().get("json"));
    }

    @Test
    public void preloadFetchesTheImageAtFullSize() {
        Bitmap[] image = new Bitmap[1];
        // Added straight to the shared request queue; the listener keeps the decoded bitmap for
        // the wait below.
        RequestManager.getInstance(app).getRequestQueue().add(new PreLoadRequest(backend.getBaseUrl() + "img/big.png",
                bitmap -> image[0] = bitmap, Bitmap.Config.ARGB_8888, e -> { }));
        waitUntil(() -> image[0] != null);
        // 320 by 80 is the stored image's own size, so the preload must not scale it down.
        assertEquals(320, image[0].getWidth());
        assertEquals(80, image[0].getHeight());
    }
}
