/*
 * Drives the feedback screen against the local backend. The counter shows the text length out of
 * 100 and the field keeps at most 100 characters. Empty or blank input only raises a prompt, text
 * that passes is posted and recorded by the backend, and a stopped backend leads to the failure
 * toast.
 */
package cn.solsatix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.solsatix.HostSupport;
import cn.solsatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest extends HostSupport {

    @Test
    public void counterHoldsTheInputToOneHundredCharacters() {
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        EditText edit = advice.findViewById(R.id.edit);
        TextView counter = advice.findViewById(R.id.text_count_hint);
        edit.setText("hello");
        assertEquals("5/100", counter.getText().toString());
        // 101 characters go in, only 100 stay, and the counter stops at 100/100.
        edit.setText("x".repeat(101));
        assertEquals(100, edit.getText().length());
        assertEquals("100/100", counter.getText().toString());
    }

    @Test
    public void emptyOrBlankInputIsRefusedAndFeedbackIsSent() {
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        EditText edit = advice.findViewById(R.id.edit);
        // A string of spaces is refused just like an empty one.
        for (String input : new String[] {"", "   "}) {
            edit.setText(input);
            advice.findViewById(R.id.btn_commit).performClick();
            assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        }
        edit.setText("Great offers, thanks");
        advice.findViewById(R.id.btn_commit).performClick();
        // The thanks toast appears only when the answer arrives on the main looper, so the test
        // waits for it.
        waitUntil(() -> "Thanks for your feedback".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.getFeedback().contains("Great offers, thanks"));
    }

    @Test
    public void unreachableBackendGivesTheErrorToast() {
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        backend.stop();
        try {
            ((EditText) advice.findViewById(R.id.edit)).setText("Hello");
            advice.findViewById(R.id.btn_commit).performClick();
            waitUntil(() -> "Feedback could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarting in finally brings the backend back on the same port even when the wait
            // fails, so later tests still reach it.
            restartBackend();
        }
    }
}
