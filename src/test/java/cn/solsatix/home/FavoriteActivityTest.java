/*
 * Exercises FavoriteActivity against the HostSupport backend. Favourites are first added or
 * removed through the real RequestManager requests, and then the activity loads them into its
 * pull-to-refresh list one page at a time. Row helpers are shared with SummaryFragmentTest, and
 * waitUntil polls until asynchronous responses reach the views. The tests check that a detail
 * result marking a row unfavourited drops that row locally, and that a reload returning nothing
 * keeps the rows already shown.
 */
package cn.solsatix.home;

import static cn.solsatix.home.SummaryFragmentTest.count;
import static cn.solsatix.home.SummaryFragmentTest.row;
import static cn.solsatix.home.SummaryFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.solsatix.HostSupport;
import cn.solsatix.R;
import cn.solsatix.model.Status;
import cn.solsatix.model.Summary;
import cn.solsatix.net.RequestManager;

import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest extends HostSupport {

    /** Adds or removes a favourite for this install, one at a time, as DetailActivity does. */
    private static void favour(boolean add, String... ids) {
        for (String id : ids) {
            // A one-element array lets the lambda set the flag; it turns true only when the
            // backend's Status reports OK, so a refused change leaves waitUntil polling.
            boolean[] done = {false};
            Response.Listener<Status> ok = status -> done[0] = status.isOK();
            (add ? RequestManager.AddFavoriteRequest.newInstance(RuntimeEnvironment.getApplication(), ok, e -> { }, id)
                    : RequestManager.RemoveFavoriteRequest.newInstance(RuntimeEnvironment.getApplication(), ok, e -> { }, id))
                    .execute();
            // Waiting for each id before sending the next keeps the backend changes in order.
            waitUntil(() -> done[0]);
        }
    }

    private static PullToRefreshListView open(int rows) {
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        PullToRefreshListView list = favorites.findViewById(R.id.favorites_listview);
        // The row check is needed as well as the count, because the adapter count can change
        // before the ListView has laid out child views.
        waitUntil(() -> count(list) == rows && row(list, 0) != null);
        return list;
    }

    @Test
    public void favouritesArePagedAndTheRowUnfavouritedInDetailIsDropped() {
        // Six favourites against a page of five: the first load shows 101 to 105, and reaching the
        // last row fetches 106 alone.
        favour(true, "101", "102", "103", "104", "105", "106");
        PullToRefreshListView list = open(5);
        assertEquals("Half-price hotpot for two", text(row(list, 0), R.id.title_tv));
        // A row with both dates shows them as yyyy-MM-dd~yyyy-MM-dd; row 1 has none and shows the
        // placeholder text instead.
        assertTrue(text(row(list, 0), R.id.summary_time).matches("\\d{4}-\\d\\d-\\d\\d~\\d{4}-\\d\\d-\\d\\d"));
        assertEquals("No validity date", text(row(list, 1), R.id.summary_time));
        SummaryFragmentTest.reachLastRow(list);
        waitUntil(() -> count(list) == 6);

        ListView view = list.getRefreshableView();
        Activity favorites = (Activity) view.getContext();
        // ListView positions count header views such as the pull header, so data row 1 sits at 1
        // plus the header count.
        int position = 1 + view.getHeaderViewsCount();
        view.performItemClick(row(list, 1), position, view.getItemIdAtPosition(position));
        ShadowActivity.IntentForResult detail = shadowOf(favorites).getNextStartedActivityForResult();
        // The detail screen is started for a result with FavoriteActivity.REQUEST_CODE, which is
        // how the reply below gets routed back.
        assertEquals(FavoriteActivity.REQUEST_CODE, detail.requestCode);
        assertEquals("102", ((Summary) detail.intent.getSerializableExtra(DetailActivity.KEY_SUMMARY)).id);

        // Replies as DetailActivity would after 102 was unfavourited: FAVORITE_ID names the
        // summary and IS_FAVORITE is false.
        shadowOf(favorites).receiveResult(detail.intent, Activity.RESULT_OK, new Intent()
                .putExtra(DetailActivity.FAVORITE_ID, "102").putExtra(DetailActivity.IS_FAVORITE, false));
        // The count falls from 6 to 5 straight away, with no new request; only the row views need
        // a layout pass before 103's successor moves into slot 1.
        assertEquals(5, count(list));
        waitUntil(() -> text(row(list, 1), R.id.title_tv).startsWith("Dumplings"));
    }

    @Test
    public void emptyReloadKeepsTheRowsAndStopsTheSpinner() {
        favour(true, "201");
        PullToRefreshListView list = open(1);
        // Removing 201 on the backend after the list shows it makes the pull-down reload return an
        // empty page.
        favour(false, "201");
        SummaryFragmentTest.pullDown(list);
        // The refreshing state starts synchronously with the gesture, before any response.
        assertTrue(list.isRefreshing());
        waitUntil(() -> !list.isRefreshing());
        assertEquals(1, count(list));
        // The footer hint is in the activity layout beside the list, so it is found from the
        // list's parent.
        assertEquals("No more offers", text((android.view.View) list.getParent(), R.id.footer_hint));
    }
}
