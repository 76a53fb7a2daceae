/*
 * Drives the app's outside entry points under Robolectric: a clicked push notification handled by
 * PushReceiver, and WXEntryActivity launched as another app would launch it. Activities that would
 * open are read back from the application shadow, so each test checks what starts without running
 * that screen.
 */
package cn.solsatix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.solsatix.model.Summary;
import cn.solsatix.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clickedPushOpensItsSummaryInANewTask() {
        // The last argument is the push's JSON content; its summary object becomes the Summary
        // extra handed to DetailActivity.
        new PushReceiver().onNotificationClicked(app, "Deal", "Today only",
                "{\"summary\": {\"id\": \"202\", \"summaryTitle\": \"Shoes\"}}");
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The start comes from an application context rather than an activity, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Shoes", ((Summary) detail.getSerializableExtra(DetailActivity.KEY_SUMMARY)).summaryTitle);
    }

    @Test
    public void pushWithoutASummaryOpensNothing() {
        // Five cases must each open nothing: null, empty, malformed JSON, no summary key, and a
        // summary that is a string instead of an object.
        for (String content : new String[] {null, "", "not json", "{}", "{\"summary\": \"\"}"}) {
            new PushReceiver().onNotificationClicked(app, "Deal", "Today only", content);
            // The content is passed as the assertion message, so a failure names the case that
            // started an activity.
            assertNull(content, shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void weChatCallbackStartsAsWeChatStartsIt() {
        // Only the component is set, with no extras, and the activity must already be finishing
        // once setup has returned.
        Intent fromWeChat = new Intent().setClassName(app, WXEntryActivity.class.getName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }
}
