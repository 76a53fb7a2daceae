/*
 * Covers the launch flow. FlashActivity, the splash, posts a delayed jump that goes to
 * GuideActivity on the first launch and to MainActivity afterwards, and a splash closed before the
 * delay opens nothing. Time is advanced by hand on Robolectric's main looper, so the delay is
 * checked on both sides of its edge. The last test writes a channel value into the package
 * metadata before each build and checks which badge drawable the splash shows.
 */
package cn.solsatix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.solsatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances 2900 ms and asserts nothing started yet, then 100 ms more, so the jump must land at
     * 3000 ms after onCreate. Returns the started intent.
     */
    private Intent splashJump(ActivityController<FlashActivity> splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashOpensGuideOnFirstLaunchThenMain() {
        // Created only, so the clock runs from onCreate, where the jump is posted.
        ActivityController<FlashActivity> first = Robolectric.buildActivity(FlashActivity.class).create();
        // Channel 1007 (the manifest's) has no badge.
        assertEquals(View.GONE, first.get().findViewById(R.id.channel).getVisibility());
        assertTrue(first.get().findViewById(R.id.icon_iv).getAnimation() != null);
        // A log entry under PushManager shows push registration is begun while the splash is
        // created.
        assertFalse(ShadowLog.getLogsForTag("PushManager").isEmpty());
        assertEquals(GuideActivity.class.getName(), splashJump(first).getComponent().getClassName());
        // The splash finishes itself as it jumps, so Back does not return to it.
        assertTrue(first.get().isFinishing());

        // A second splash in the same test sees the state left by the first launch, so it skips
        // the guide and opens MainActivity.
        ActivityController<FlashActivity> later = Robolectric.buildActivity(FlashActivity.class).create();
        assertEquals(MainActivity.class.getName(), splashJump(later).getComponent().getClassName());
    }

    @Test
    public void guideLeadsOnToMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.start_btn).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void closedSplashOpensNothing() {
        // The lifecycle is run through destroy well before the delay; four seconds later nothing
        // may start, so destroying the splash must drop its pending jump.
        Robolectric.buildActivity(FlashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashShowsTheBadgeOfKnownChannels() throws Exception {
        // Parallel arrays: channel value i must show badge drawable i.
        String[] channels = {"1001", "1005", "1006"};
        int[] badges = {R.drawable.channel_baidu, R.drawable.channel_tecent, R.drawable.channel_360};
        for (int i = 0; i < channels.length; i++) {
            // Edits the stored PackageInfo metadata before each build, so every new splash reads
            // the channel set for that pass.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("UMENG_CHANNEL", channels[i]);
            ImageView badge = Robolectric.buildActivity(FlashActivity.class).setup().get().findViewById(R.id.channel);
            assertEquals(View.VISIBLE, badge.getVisibility());
            // getCreatedFromResId reports which drawable resource the badge image was loaded from.
            assertEquals(badges[i], shadowOf(badge.getDrawable()).getCreatedFromResId());
        }
    }
}
