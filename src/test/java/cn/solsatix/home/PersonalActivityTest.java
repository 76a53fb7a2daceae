/*
 * Checks PersonalActivity's menu: each of three PersonItemView rows shows its label with a left
 * icon, fills its row, and opens its own screen when clicked, and the back button finishes the
 * activity. A second test checks that the About screen, SettingsActivity, shows its title and the
 * name with version, and leaves on back.
 */
package cn.solsatix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    @Test
    public void entriesOpenTheirScreensAndBackLeaves() {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Parallel arrays: index i pairs an entry id with its label and target activity.
        int[] entries = {R.id.person_item_favorite, R.id.person_item_advice, R.id.person_item_about};
        String[] labels = {"Favourites", "Feedback", "About"};
        Class<?>[] screens = {FavoriteActivity.class, AdviceActivity.class, SettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            TextView label = personal.findViewById(entries[i]).findViewById(R.id.menu_desc);
            assertEquals(labels[i], label.getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable, the row's icon.
            assertTrue(label.getCompoundDrawables()[0] != null);
            // Each row's content fills the row, so labels and arrows line up.
            ViewGroup row = personal.findViewById(entries[i]);
            assertEquals(row.getWidth(), row.getChildAt(0).getWidth());
            personal.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
        }
        personal.findViewById(R.id.back_iv).performClick();
        assertTrue(personal.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionAndBackLeaves() {
        SettingsActivity about = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("About", ((TextView) about.findViewById(R.id.title_tv)).getText().toString());
        // The version part must match the version header checked in RequestsTest.
        assertEquals("HuiCui 1.0.1", ((TextView) about.findViewById(R.id.about_tv)).getText().toString());
        about.findViewById(R.id.back_iv).performClick();
        assertTrue(about.isFinishing());
    }
}
