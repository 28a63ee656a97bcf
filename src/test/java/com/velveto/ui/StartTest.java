package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.StartActivity_;
import com.velveto.ui.activity.WelcomeActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Walks the app's launch flow under Robolectric with the test base's server, preferences and
 * helpers. The first test takes a fresh install from the start screen through the welcome pager
 * into the main tabs, and the second takes a returning user straight to main, where an update
 * prompt appears. Each step waits through settle for a view or list to fill before it clicks,
 * because later steps read views that are filled only after those waits.
 */
public class StartTest extends StandInTestBase {

    @Test
    public void firstLaunchCountsDownToWelcomePagesThenMainTabs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
        StartActivity_ start = launch(StartActivity_.class);
        settle(start::isFinishing);
        // The flag is read only after the start screen is finishing, so StartActivity must clear
        // the first-visit flag before or while it leaves.
        assertFalse(pref.isFirstVisit().get());

        WelcomeActivity_ welcome = follow(start, WelcomeActivity_.class).get();
        ViewPager pages = welcome.findViewById(R.id.view_pager);
        // the bundled pages first, then the two boot images from /banner/boot, one dot each
        settle(() -> pages.getAdapter().getCount() == 2);
        assertEquals(2, ((LinearLayout) welcome.findViewById(R.id.container)).getChildCount());
        // Index 1 is the last of the two pages, so the next-button click is made from the final
        // welcome page.
        pages.setCurrentItem(1);
        welcome.findViewById(R.id.go_next_image).performClick();

        MainActivity_ main = follow(welcome, MainActivity_.class).get();
        settle(() -> main.findViewById(R.id.micro_class) != null
                && ((ListView) main.findViewById(R.id.micro_class)).getCount() > 0);
        // The third tab is opened only once the first tab's list has rows, and the test goes on
        // only when the third tab's own list is filled as well.
        main.findViewById(R.id.tab_three).performClick();
        settle(() -> main.findViewById(R.id.list_container) != null
                && ((ListView) main.findViewById(R.id.list_container)).getCount() > 0);
        // Tab two is clicked and then tab four right away, so by their fragment tags only the
        // fourth fragment may end up visible, and neither the first nor the third.
        main.findViewById(R.id.tab_two).performClick();
        main.findViewById(R.id.tab_four).performClick();
        settle(() -> visible(main, "fourth"));
        assertFalse(visible(main, "first") || visible(main, "third"));
        // the stand-in's latest version is the app's: no update dialog
        assertNull(updateDialog());

        // The first back press must leave main running, and only the second may finish it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterLaunchSkipsToMainAndOffersNewerVersion() {
        // Clearing the first-visit flag sends the start screen to main, and the server's 1.6.0
        // release is newer than the app's, which is what brings up the update dialog.
        pref.isFirstVisit().put(false);
        server.setLatestVersion("1.6.0", 1);
        StartActivity_ start = launch(StartActivity_.class);
        // Skip finishes the start screen at once, without the wait the first test makes on
        // isFinishing.
        start.findViewById(R.id.skip).performClick();
        assertTrue(start.isFinishing());

        follow(start, MainActivity_.class);
        settle(() -> updateDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.later_update),
                ((TextView) updateDialog().findViewById(R.id.cancel)).getText().toString());
    }

    /**
     * findFragmentByTag gives null for a tag never added, so a missing fragment counts as not
     * visible, the same as a hidden one.
     */
    private static boolean visible(MainActivity_ main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }
}
