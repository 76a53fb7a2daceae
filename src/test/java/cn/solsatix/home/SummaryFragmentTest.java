/*
 * Tests the category list fragment as MainActivity shows it: a first page of five summaries in two
 * row layouts, tag colours, thumbnails, a tap that opens DetailActivity, paging at the list's end,
 * pull-down reload, and retry after a failed first load. The static helpers count, row, text,
 * reachLastRow and pullDown are shared with FavoriteActivityTest. They work on the
 * PullToRefreshListView's inner ListView and allow for its header and footer views and its scroll
 * offset. Each test stores its controller so the @After method can tear the host activity down.
 */
package cn.solsatix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solsatix.HostSupport;
import cn.solsatix.R;
import cn.solsatix.model.Category;
import cn.solsatix.model.Summary;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SummaryFragmentTest extends HostSupport {
    /**
     * A wildcard type, because the retry test hosts the fragment in a plain FragmentActivity
     * instead of MainActivity.
     */
    private ActivityController<? extends FragmentActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The first category's list, once its first page is shown. */
    private PullToRefreshListView openFirstList() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The list exists only once categories have loaded and the pager has created the first
        // page.
        waitUntil(() -> controller.get().findViewById(R.id.news_listview) != null);
        PullToRefreshListView list = controller.get().findViewById(R.id.news_listview);
        waitUntil(() -> count(list) == 5 && row(list, 0) != null);
        return list;
    }

    static int count(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Subtracts header and footer views so only data rows count; with one header and one
        // footer, a ListView count of 7 means 5 rows.
        return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    static View row(PullToRefreshListView list, int position) {
        ListView view = list.getRefreshableView();
        // getChildAt indexes on-screen children only, so the data position is shifted by the
        // headers and the first visible position; a row off screen gives null.
        return view.getChildAt(position + view.getHeaderViewsCount() - view.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row and lets the list settle, as a user's fling would. */
    static void reachLastRow(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Selecting the last ListView position scrolls to the very end, footer included.
        view.setSelection(view.getCount() - 1);
        waitUntil(() -> view.getLastVisiblePosition() == view.getCount() - 1);
        // setSelection reports no scroll-state change, so the idle event is sent to the listener
        // by hand, which is where the list checks for its last row.
        shadowOf(view).getOnScrollListener().onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A finger's pull from the top of the list down past the refresh header, and release. */
    static void pullDown(View list) {
        // Y positions in pixels, paired with the actions below: press at 100, two small moves, a
        // jump to 600 far past the header, then release there.
        float[] ys = {100, 140, 160, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            long now = SystemClock.uptimeMillis();
            // x stays at 50 and the meta state is 0 for every event.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 50, ys[i], 0);
            list.dispatchTouchEvent(event);
            // recycle hands the pooled event back once it has been dispatched.
            event.recycle();
        }
    }

    @Test
    public void firstPageShowsBothRowTypesAndTapOpensDetail() {
        PullToRefreshListView list = openFirstList();
        View big = row(list, 0);
        assertEquals("Half-price hotpot for two", text(big, R.id.title_tv));
        assertEquals("Red Lantern Hotpot", text(big, R.id.summary_desc));
        assertEquals("Hot", text(big, R.id.summary_type));
        // The big row's tag background must be a ColorDrawable holding the summary's tag colour.
        assertEquals(0xFFE53935, ((ColorDrawable) big.findViewById(R.id.summary_type).getBackground()).getColor());
        ImageView bigImg = big.findViewById(R.id.thumnail_img);
        // The big image is four times as wide as it is high and as wide as the row; at 320 wide it
        // is 80 high, the size of big.png in RequestsTest.
        assertEquals(bigImg.getLayoutParams().width / 4, bigImg.getLayoutParams().height);
        assertEquals(bigImg.getLayoutParams().width, big.getWidth());
        // Big rows hide the divider that normal rows use.
        assertEquals(View.GONE, big.findViewById(R.id.divider).getVisibility());

        View normal = row(list, 1);
        assertEquals("Free dessert with any set lunch", text(normal, R.id.title_tv));
        // A normal row shows a single date instead of a range.
        assertEquals("2026-06-08", text(normal, R.id.summary_time));
        // A tag without a readable colour keeps the layout's; a row without tags hides the tag.
        assertEquals(0xFFFF5722, ((ColorDrawable) row(list, 3).findViewById(R.id.summary_type).getBackground()).getColor());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.summary_type).getVisibility());
        // Thumbnails arrive through BitmapManager from the backend.
        waitUntil(() -> {
            ImageView img = row(list, 1).findViewById(R.id.thumnail_img);
            return img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null
                    && shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.bg_defaut_loading_image;
        });

        ListView view = list.getRefreshableView();
        int position = 1 + view.getHeaderViewsCount();
        // The position includes the headers, and the item id is read from the adapter at that same
        // position.
        view.performItemClick(normal, position, view.getItemIdAtPosition(position));
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", ((Summary) detail.getSerializableExtra("key_summary")).id);

        // Any type but 0 is drawn as the big row, and reported as its view type.
        ((Summary) view.getItemAtPosition(position)).type = 2;
        assertEquals(1, view.getAdapter().getItemViewType(position));
    }

    @Test
    public void lastRowAppendsNextPageAndPullDownReplaces() {
        PullToRefreshListView list = openFirstList();
        TextView footer = controller.get().findViewById(R.id.footer_hint);
        reachLastRow(list);
        // The footer switches to its loading text on the idle event, before the next page arrives.
        assertEquals("Loading…", footer.getText().toString());
        // The second page adds two rows, so 5 + 2 = 7.
        waitUntil(() -> count(list) == 7);
        reachLastRow(list);
        // The next request returns nothing: the footer reads "No more offers" and the count stays
        // 7.
        waitUntil(() -> "No more offers".equals(footer.getText().toString()));
        assertEquals(7, count(list));

        list.getRefreshableView().setSelection(0);
        // Position 0 is the list's own header frame.
        waitUntil(() -> list.getRefreshableView().getFirstVisiblePosition() <= 1);
        // A pull-down reload replaces the rows instead of adding to them, so the count returns to
        // 5, not 12.
        pullDown(list);
        waitUntil(() -> count(list) == 5 && !list.isRefreshing());
    }

    @Test
    public void failedFirstLoadShowsRetryAndRetryLoads() {
        // The fragment is hosted alone and built by FragmentFactory from a hand-made Category, so
        // MainActivity's own category load plays no part.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HostSupport.backend.stop();
        Category travel = new Category();
        travel.id = "3";
        travel.categoryAttr = 5;
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FragmentFactory.getFragment(travel)).commit();
        // retry_tv exists only after the fragment's view is created, hence the null check before
        // isShown.
        waitUntil(() -> controller.get().findViewById(R.id.retry_tv) != null
                && controller.get().findViewById(R.id.retry_tv).isShown());
        // After a failed first load the footer hint stays empty, showing neither the loading nor
        // the end text.
        assertEquals("", ((TextView) controller.get().findViewById(R.id.footer_hint)).getText().toString());

        HostSupport.restartBackend();
        controller.get().findViewById(R.id.retry_tv).performClick();
        PullToRefreshListView list = controller.get().findViewById(R.id.news_listview);
        // The backend holds one summary for category 3, so a single row means the retry loaded it.
        waitUntil(() -> count(list) == 1);
        assertFalse(controller.get().findViewById(R.id.retry_tv).isShown());
        assertTrue(list.isShown());
    }
}
