/*
 * Tests MainActivity's home screen against the HostSupport backend. Once categories load it builds
 * one tab in the category strip and one pager page for each, keeps tab taps and pager in step, and
 * opens PersonalActivity from the more button. A failed load shows the retry state, and retry
 * reloads once the backend is back. Each test opens the activity through open(), which stores the
 * controller for the @After teardown, and waits for the three tabs because loading is
 * asynchronous.
 */
package cn.solsatix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsatix.HostSupport;
import cn.solsatix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HostSupport {
    /**
     * Set by open(); close() uses it, so every test must call open() first.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        // Runs the rest of the lifecycle so each test's activity is released before the next
        // begins.
        controller.pause().stop().destroy();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static ViewGroup tabs(MainActivity main) {
        // The strip's first child is the container that holds one view per tab.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0);
    }

    static String tabText(MainActivity main, int i) {
        // Each tab view keeps its label in category_text.
        return ((TextView) tabs(main).getChildAt(i).findViewById(R.id.category_text)).getText().toString();
    }

    @Test
    public void homeBuildsOneTabAndPagePerCategoryAndMoreOpensPersonal() {
        MainActivity main = open();
        // The backend serves three categories, in the order Food, Shopping, Travel.
        waitUntil(() -> tabs(main).getChildCount() == 3);
        assertEquals("Food Shopping Travel", tabText(main, 0) + " " + tabText(main, 1) + " " + tabText(main, 2));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.category_layout).getVisibility());
        View strip = main.findViewById(R.id.category_strip);
        // The tabs are spread over the strip's inner width, so all of them show whole.
        assertEquals(strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight(), tabs(main).getWidth());
        // The loading view's first child is its status content, hidden once the load has
        // succeeded.
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.loading_view)).getChildAt(0).getVisibility());

        main.findViewById(R.id.top_more).performClick();
        assertEquals(PersonalActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabTapSelectsItsPageAndReportsPageChanges() {
        MainActivity main = open();
        waitUntil(() -> tabs(main).getChildCount() == 3);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Taps tab 2 and then tab 1; each tap must move the pager straight to that page.
        tabs(main).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs(main).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Page reports are collected from the log under the MobclickAgent tag, keeping only the
        // messages that start with onPage.
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("onPage")) {
                reports.add(item.msg);
            }
        }
        // Travel starts on the first tap and ends when Shopping is chosen; the page shown at open
        // adds no entry to this list.
        assertEquals("[onPageStart Travel, onPageEnd Travel, onPageStart Shopping]", reports.toString());
    }

    @Test
    public void failedLoadShowsRetryAndRetryReloads() {
        // Stopping the backend before the activity opens makes the category request fail.
        HostSupport.backend.stop();
        MainActivity main = open();
        View retry = main.findViewById(R.id.retry_tv);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_failed_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.category_layout).getVisibility());
        ViewGroup loading = main.findViewById(R.id.loading_view);
        View failed = loading.getChildAt(0);
        // The failure content must be centred horizontally in the loading view, within one pixel
        // because the halves are rounded integers.
        assertEquals(loading.getWidth() / 2, failed.getLeft() + failed.getWidth() / 2, 1);

        // With the backend back, the retry tap must send a new request, after which the strip
        // fills and the categories show.
        HostSupport.restartBackend();
        retry.performClick();
        waitUntil(() -> tabs(main).getChildCount() == 3);
        assertTrue(main.findViewById(R.id.category_layout).isShown());
    }
}
