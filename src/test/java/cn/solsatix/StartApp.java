/*
 * Runs the app end to end under Robolectric and prints what it shows. main runs the start test
 * through JUnit and exits with its status. start finds the launcher activity, lets the splash time
 * pass, goes through the guide when it is the next screen, and opens MainActivity. It then waits
 * for the category tabs and the first list to fill from the local backend and prints every tab
 * name and visible row.
 */
package cn.solsatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host: Robolectric creates it from the manifest, the launcher activity is
 * launched, the splash passes, and what MainActivity shows is printed. Run it with
 * mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 on success and 1 on any failure, for the calling build step.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Reading HostSupport.backend initializes HostSupport, which starts the backend and sets
        // the backend property before the app's first screen is built.
        System.out.println("backend: " + HostSupport.backend.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        Activity screen = open(launch.setClassName(app, launcher.activityInfo.name));
        // Three seconds of main-looper time lets the splash post its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The guide only comes up when it is the next screen, and its start button then starts
        // MainActivity.
        if (next.getComponent().getClassName().endsWith("GuideActivity")) {
            screen = open(next);
            screen.findViewById(R.id.start_btn).performClick();
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity main = open(next);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0);
        // Polls until the strip has tabs and the list is inflated with more than two adapter
        // entries, since both come from network answers.
        HostSupport.waitUntil(() -> tabs.getChildCount() > 0 && firstList(main) != null
                && firstList(main).getAdapter().getCount() > 2);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab: " + ((TextView) tabs.getChildAt(i).findViewById(R.id.category_text)).getText());
        }
        ListView list = firstList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_tv);
            TextView merchant = list.getChildAt(i).findViewById(R.id.summary_desc);
            TextView time = list.getChildAt(i).findViewById(R.id.summary_time);
            // Rows without title_tv are skipped.
            if (title != null) {
                System.out.println("row: " + title.getText() + " | " + merchant.getText() + " | " + time.getText());
            }
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("screen: " + intent.getComponent().getShortClassName());
        // The class is looked up by the intent's name, and setup takes the activity through
        // create, start and resume with the intent attached.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static ListView firstList(Activity main) {
        com.handmark.pulltorefresh.library.PullToRefreshListView view =
                main.findViewById(R.id.news_listview);
        // Null while the list is not inflated yet, so the wait above keeps polling instead of
        // failing.
        return view == null ? null : view.getRefreshableView();
    }
}
