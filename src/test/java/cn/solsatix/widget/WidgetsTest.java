/*
 * Unit tests for the app's own widgets in a bare Activity: its PullToRefreshListView, LoadingView,
 * PersonItemView and SummaryHotView. The list tests feed touch events straight to onTouchEvent and
 * call the scroll listener by hand, and each callback appends a tag to the calls list. Asserting
 * on that list checks both the order and the number of callbacks.
 */
package cn.solsatix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.solsatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity and
     * an empty calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    private PullToRefreshListView laidOutList() {
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        // Each callback appends its tag to calls: "refresh" when a release past the header starts
        // a refresh, and "more" when the list asks for the next page.
        list.setPull2RefreshListener(new PullToRefreshListView.PullToRefreshListener() {
            @Override
            public void pullUpTOrefresh() {
                calls.add("refresh");
            }

            @Override
            public void pullDownLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        // Idling the main looper runs the layout pass, so the header and rows have real sizes and
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void touch(View list, int action, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        // The event goes to the list's own onTouchEvent, skipping any interception on the way.
        list.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullPastTheHeaderAndReleaseRefreshes() {
        PullToRefreshListView list = laidOutList();
        TextView title = list.findViewById(R.id.headerViewTitle);
        // The header's content is 60dp high, and the header grows by a quarter of the pull.
        int pastHeader = (int) (60 * activity.getResources().getDisplayMetrics().density) * 4 + 40;
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, pastHeader);
        assertEquals("Release to refresh", title.getText().toString());
        touch(list, MotionEvent.ACTION_UP, pastHeader);
        // The refresh callback fires on release, not on passing the threshold.
        assertEquals("[refresh]", calls.toString());
        assertEquals("Refreshing…", title.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.headerViewProgressBar).getVisibility());

        // refreshFinish puts the header back to its first label.
        list.refreshFinish();
        assertEquals("Pull down to refresh", title.getText().toString());
        touch(list, MotionEvent.ACTION_DOWN, 0);
        // 80 px less is a 200 px pull, growing the header only 50 px at density 1, short of 60, so
        // release must not refresh.
        touch(list, MotionEvent.ACTION_MOVE, pastHeader - 80);
        touch(list, MotionEvent.ACTION_UP, pastHeader - 80);
        assertEquals("Pull down to refresh", title.getText().toString());
        // Still exactly one refresh callback from the first pull.
        assertEquals("[refresh]", calls.toString());
    }

    @Test
    public void lastRowLoadsMoreOnceAfterCanLoadMore() {
        PullToRefreshListView list = laidOutList();
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Before canLoadMore an idle event at the end asks for nothing.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(calls.isEmpty());
        list.canLoadMore();
        // Runs any pending main-looper work before the scroll events are sent.
        shadowOf(Looper.getMainLooper()).idle();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two idle events in a row must give a single load-more call.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("[more]", calls.toString());
    }

    @Test
    public void loadingViewStates() {
        LoadingView loading = new LoadingView(activity);
        View content = loading.getChildAt(0);
        // With no retry listener set, the failed state shows the message but hides retry.
        loading.onState(LoadingView.LoadingState.LOAD_FAILED);
        assertEquals(View.GONE, loading.findViewById(R.id.retry_tv).getVisibility());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.load_failed_tv).getVisibility());
        loading.setRetry(v -> calls.add("retry"));
        // With a listener set, entering the failed state again shows retry, and a tap reaches the
        // listener.
        loading.onState(LoadingView.LoadingState.LOAD_FAILED);
        loading.findViewById(R.id.retry_tv).performClick();
        assertEquals("[retry]", calls.toString());
        loading.onState(LoadingView.LoadingState.LOAD_SUCCEED);
        // Success hides the loading content; LOADING shows it again with retry hidden.
        assertEquals(View.GONE, content.getVisibility());
        loading.onState(LoadingView.LoadingState.LOADING);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.retry_tv).getVisibility());
    }

    @Test
    public void personItemAndHotView() {
        // Built with a null attribute set, the item shows the About label by default.
        PersonItemView item = new PersonItemView(activity, null);
        TextView label = item.findViewById(R.id.menu_desc);
        assertEquals("About", label.getText().toString());
        // An icon id of 0 leaves no left drawable next to the label.
        item.refreshMenu(R.string.person_item_advice, 0);
        assertEquals("Feedback", label.getText().toString());
        assertEquals(null, label.getCompoundDrawables()[0]);

        SummaryHotView hot = new SummaryHotView(activity);
        assertTrue(hot.findViewById(R.id.title_tv) instanceof MTextView);
        // The tag view of a new SummaryHotView starts hidden.
        assertEquals(View.GONE, hot.findViewById(R.id.summary_type).getVisibility());
    }
}
