/*
 * Checks DetailActivity against the local backend. Each test opens it with a Summary whose link
 * points at the backend, then drives the web view's clients and the views by hand and checks what
 * is loaded, shown, started and logged. Favourite changes are confirmed through the activity's log
 * messages, and the result intent on exit reports the last favourite state. Link handling, the
 * back path, the geolocation prompt, sharing and opening in the browser each have their own test.
 */
package cn.solsatix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import cn.solsatix.HostSupport;
import cn.solsatix.R;
import cn.solsatix.model.Summary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends HostSupport {

    /**
     * Builds a summary whose title is "Offer " plus the id and whose link is the backend's offer
     * page, so id 103 gives the base URL plus "offer/103".
     */
    static Summary summary(String id) {
        Summary summary = new Summary();
        summary.id = id;
        summary.summaryTitle = "Offer " + id;
        summary.summaryContentUrl = backend.getBaseUrl() + "offer/" + id;
        return summary;
    }

    /**
     * Passes the summary through KEY_SUMMARY and runs the activity through setup.
     */
    static DetailActivity open(Summary summary) {
        Intent intent = new Intent().putExtra(DetailActivity.KEY_SUMMARY, summary);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static void waitForLog(String message) {
        // Matches the whole message under the tag DetailActivity, and it has to wait because the
        // answers to favourite requests arrive on the main looper.
        waitUntil(() -> ShadowLog.getLogsForTag("DetailActivity").stream().anyMatch(l -> l.msg.equals(message)));
    }

    @Test
    public void favouriteCheckboxAddsAndRemovesAndExitReportsRemoval() {
        DetailActivity detail = open(summary("103"));
        assertEquals(backend.getBaseUrl() + "offer/103", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        WebView web = detail.findViewById(R.id.webview);
        // A progress report of 50 is enough for loading_pb to be hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertFalse(detail.findViewById(R.id.loading_pb).isShown());
        // Finishing the page hides the full loading view as well.
        shadowOf(web).getWebViewClient().onPageFinished(web, "");
        assertEquals(View.GONE, detail.findViewById(R.id.loading_progress).getVisibility());
        CheckBox favorite = detail.findViewById(R.id.add_favorite_cb);
        assertEquals(View.VISIBLE, favorite.getVisibility());
        favorite.performClick();
        waitForLog("summary 103 add favorite succeed.");

        // The detail attrs of a screen opened from an old summary show it collected.
        CheckBox again = open(summary("103")).findViewById(R.id.add_favorite_cb);
        // The state of the second screen comes from the backend, so the check waits until it has
        // arrived.
        waitUntil(again::isChecked);

        favorite.performClick();
        waitForLog("summary 103 remove favorite succeed.");
        // Back with no web history finishes the screen and hands back the result.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("103", result.getStringExtra(DetailActivity.FAVORITE_ID));
        // The default is true, so reading false shows the extra really was set to false.
        assertFalse(result.getBooleanExtra(DetailActivity.IS_FAVORITE, true));
    }

    @Test
    public void aNewIntentShowsItsOwnSummary() {
        Intent first = new Intent().putExtra(DetailActivity.KEY_SUMMARY, summary("108"));
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, first).setup();
        // The second intent replaces the first summary, so its page is the last one loaded.
        controller.newIntent(new Intent().putExtra(DetailActivity.KEY_SUMMARY, summary("109")));
        WebView web = controller.get().findViewById(R.id.webview);
        assertEquals(backend.getBaseUrl() + "offer/109", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughWebHistoryThenExitsWithoutResult() {
        DetailActivity detail = open(summary("104"));
        WebView web = detail.findViewById(R.id.webview);
        // With history available, Back goes back in the page once and leaves the screen open.
        shadowOf(web).setCanGoBack(true);
        detail.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(detail.isFinishing());

        shadowOf(web).setCanGoBack(false);
        detail.findViewById(R.id.back_iv).performClick();
        assertTrue(detail.isFinishing());
        // No favourite was changed here, so no result is set and the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void linksLoadHttpInsideAndSendOtherSchemesToTheSystem() {
        DetailActivity detail = open(summary("105"));
        WebView web = detail.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A "url:" prefix is stripped and the rest is loaded in the page. No activity is started,
        // and the loading view shows again.
        assertTrue(client.shouldOverrideUrlLoading(web, "url:https://shop.example/a"));
        assertEquals("https://shop.example/a", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_progress).getVisibility());
        // These two calls bring the loading signs down before the next link is tried.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        client.onPageFinished(web, "");

        // Any other scheme is handed to the system as an ACTION_VIEW intent with the link
        // unchanged.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        // Nothing loads in the page for it, so no loading sign comes back.
        assertFalse(detail.findViewById(R.id.loading_pb).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.loading_progress).getVisibility());

        // "url:" with nothing after it is not loaded in the page but passed to the system as it
        // is.
        client.shouldOverrideUrlLoading(web, "url:");
        assertEquals("url:", shadowOf(detail).getNextStartedActivity().getDataString());

        // An empty link is consumed: nothing starts, and the page keeps its last URL.
        assertTrue(client.shouldOverrideUrlLoading(web, ""));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("https://shop.example/a", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void geolocationPromptAsksForTheOrigin() {
        DetailActivity detail = open(summary("106"));
        WebView web = detail.findViewById(R.id.webview);
        String[] answer = new String[1];
        // The callback records origin, allow and retain as one string to check later.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://map.example",
                (origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message wraps the origin sentence in a leading and a trailing newline.
        assertEquals("\nhttps://map.example wants to use your location\n",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> answer[0] != null);
        // Accepting grants access for this origin without keeping the choice.
        assertEquals("https://map.example true false", answer[0]);
    }

    @Test
    public void shareAndBrowserHandTheOfferOn() {
        DetailActivity detail = open(summary("107"));
        detail.findViewById(R.id.share_tv).performClick();
        // The share button starts a chooser whose EXTRA_INTENT is the send intent.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the title, a space and the link.
        assertEquals("Offer 107 " + backend.getBaseUrl() + "offer/107", send.getStringExtra(Intent.EXTRA_TEXT));

        // right_iv opens the summary's link with ACTION_VIEW.
        detail.findViewById(R.id.right_iv).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.getBaseUrl() + "offer/107", browser.getDataString());
    }
}
