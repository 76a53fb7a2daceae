/*
 * Checks two rules without the backend. FragmentFactory returns one cached fragment per category
 * id and attribute, carrying the category it was first made with, and getHumanReadiableDate picks
 * its wording by age.
 */
package cn.solsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import cn.solsatix.home.FragmentFactory;
import cn.solsatix.model.Category;
import cn.solsatix.util.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static Category category(String id, int attr) {
        Category category = new Category();
        category.id = id;
        category.categoryAttr = attr;
        return category;
    }

    @Test
    public void fragmentFactoryKeepsOnePagePerCategoryAndAttribute() {
        Category food = category("rules-1", 0);
        // A new Category with an equal id and attribute gets the same instance back, so the lookup
        // goes by those values, not by object.
        assertSame(FragmentFactory.getFragment(food), FragmentFactory.getFragment(category("rules-1", 0)));
        assertNotSame(FragmentFactory.getFragment(food), FragmentFactory.getFragment(category("rules-1", 1)));
        // The argument holds food itself, the category that made the cached fragment.
        assertSame(food, FragmentFactory.getFragment(food).getArguments().getSerializable("key_category"));
    }

    @Test
    public void humanReadableDateByAge() {
        long now = System.currentTimeMillis();
        assertEquals("just now", DateFormatUtil.getHumanReadiableDate(now - 59 * 1000L));
        // 5 minutes and 1 second is 301000 ms, and 301000 / 60000 is 5.
        assertEquals("5 minutes ago", DateFormatUtil.getHumanReadiableDate(now - 5 * 60 * 1000L - 1000));
        // 23 hours and 1 second divided by 3600000 ms truncates to 23.
        assertEquals("23 hours ago", DateFormatUtil.getHumanReadiableDate(now - 23 * 3600 * 1000L - 1000));
        long old = now - 25 * 3600 * 1000L;
        // At 25 hours the age is past a day, so the date pattern is used.
        assertEquals(DateFormatUtil.format(old, "yyyy-MM-dd"), DateFormatUtil.getHumanReadiableDate(old));
    }
}
