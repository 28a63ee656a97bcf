/*
 * Tests the my courses and my collection screens: course progress rows, the empty-state button
 * that opens binding or login, the two collection tabs and what opening their items starts, paging
 * with pull gestures, and the checks before a collected lesson opens. The helpers do the plumbing:
 * fromMyTab opens an entry from the fourth tab, collect adds records to server.db before a screen
 * loads, page finds a collection tab's pull list by its pager fragment tag, list and row read the
 * app's own rows without the pull header and footer, and pull sends a drag as raw touch events.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.MicroCourseActivity_;
import com.velveto.ui.activity.MyCollectionActivity_;
import com.velveto.ui.activity.MyCourseActivity_;
import com.velveto.ui.activity.ValuableBookDetailActivity_;
import com.velveto.ui.view.MyProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MyCourseAndCollectionTest extends StandInTestBase {

    @Test
    public void myCoursesShowTheirProgress() throws Exception {
        login("110105199003071239", "123456");
        MyCourseActivity_ courses = fromMyTab(R.id.my_course, MyCourseActivity_.class);
        // Waits until the course list exists and holds its one course.
        settle(() -> courses.findViewById(R.id.course) != null && list(courses.findViewById(R.id.course)).getCount() == 1);
        View row = row(courses.findViewById(R.id.course), 0);
        assertEquals("电工作业", text(row, R.id.pro_name));
        assertEquals("安全生产培训中心", text(row, R.id.org_name));
        MyProgressBar progress = row.findViewById(R.id.progress);
        // The progress bar keeps its label and value in private fields, read by reflection: 1 of 3
        // lessons shows as "1/3" and as 33.
        assertEquals("1/3", ReflectionHelpers.getField(progress, "text"));
        assertEquals(33, (int) ReflectionHelpers.getField(progress, "progress"));
    }

    @Test
    public void withoutCoursesTheButtonOpensBindingOrLogin() throws Exception {
        // This user has no courses, so the page shows the bind button.
        login("310104198512124569", "222222");
        MyCourseActivity_ courses = launch(MyCourseActivity_.class);
        settle(() -> courses.findViewById(R.id.bind_mechanism) != null);
        courses.findViewById(R.id.bind_mechanism).performClick();
        follow(courses, BindMechanismActivity_.class);
        // the session ends while the page shows
        pref.token().put("");
        // Clearing the token while the page is shown makes the same button open login instead, so
        // the check is made at click time.
        settleFor(1100);
        courses.findViewById(R.id.bind_mechanism).performClick();
        follow(courses, LoginActivity_.class);
    }

    @Test
    public void myCollectionListsCoursesAndBooksAndOpensThem() throws Exception {
        login("110105199003071239", "123456");
        MyCollectionActivity_ collection = fromMyTab(R.id.my_collection, MyCollectionActivity_.class);
        // Tab 0 holds collected courses and tab 1 collected books.
        PullToRefreshListView courses = page(collection, 0), books = page(collection, 1);
        settle(() -> list(courses).getCount() == 1 && list(books).getCount() == 1);
        assertEquals("安全用电常识", text(row(courses, 0), R.id.title));
        assertEquals("电工作业 安全用电常识", text(row(courses, 0), R.id.name));
        assertEquals("孕期营养指南", text(row(books, 0), R.id.title));

        // free lesson: opens straight away
        courses.getRefreshableView().performItemClick(null, 1, 0);
        // Position 1 is the first data row, because the pull list puts its header at position 0.
        Intent lesson = opened(collection, MicroCourseActivity_.class);
        assertEquals(101, lesson.getIntExtra("id", 0));
        assertEquals(1, lesson.getIntExtra("comeFrom", 0));
        books.getRefreshableView().performItemClick(null, 1, 0);
        assertEquals(1, opened(collection, ValuableBookDetailActivity_.class).getIntExtra("id", 0));
    }

    @Test
    public void collectedBooksPageByPullUpRefreshByPullDownAndShowTheEmptyTip() throws Exception {
        // twenty books with the seeded one, newest first: ten of book 2, then ten of book 1
        for (int k = 0; k < 19; k++) {
            // k from 0 to 8 adds nine copies of book 1 and k from 9 to 18 adds ten of book 2; with
            // the seeded book 1 that makes twenty.
            collect(1, "book", k < 9 ? 1 : 2);
        }
        login("110105199003071239", "123456");
        MyCollectionActivity_ collection = launch(MyCollectionActivity_.class);
        // Switches to the books tab so its fragment is created and loads.
        collection.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(1);
        PullToRefreshListView books = page(collection, 1);
        settle(() -> list(books).getCount() == 10);
        assertEquals("孕期补钙须知", text(row(books, 0), R.id.title));
        // Pulling up loads the next page, and its first row is then a book 1 title; the count
        // stays at ten rows.
        pull(books, false);
        settle(() -> "孕期营养指南".equals(text(row(books, 0), R.id.title)));
        // the last page was full: nothing more to load, the page stays
        pull(books, false);
        settle(() -> "没有更多数据".equals(toast()));
        assertEquals(10, list(books).getCount());
        // Pulling down reloads the first page, with book 2 on top again.
        pull(books, true);
        settle(() -> "孕期补钙须知".equals(text(row(books, 0), R.id.title)));
        // no answer from the server: the failure shows
        serverReachable(false);
        pull(books, true);
        settle(() -> "连接失败".equals(toast()));
        serverReachable(true);

        login("310104198512124569", "222222");
        // This user has no collections, so the screen shows the empty tip.
        MyCollectionActivity_ none = launch(MyCollectionActivity_.class);
        settle(() -> none.findViewById(R.id.collect_tip) != null);
        assertEquals("您还没有收藏任何微课程\n快去看看吧", text(none.getWindow().getDecorView(), R.id.collect_tip));
    }

    @Test
    public void collectedLessonsPassTheCatalogsGates() throws Exception {
        // User 3 collects two lessons before the screen's first load, one from a course of another
        // organisation.
        collect(3, "course", 102);
        collect(3, "course", 202);
        loginByCode("13800000003");
        MyCollectionActivity_ collection = launch(MyCollectionActivity_.class);
        PullToRefreshListView courses = page(collection, 0);
        settle(() -> list(courses).getCount() == 2);

        // a lesson of another organisation's course
        courses.getRefreshableView().performItemClick(null, 1, 0);
        Dialog closed = ShadowDialog.getLatestDialog();
        assertEquals("您所在的机构暂未开通此课程，请联系机构开通", text(closed.getWindow().getDecorView(), R.id.tip));
        closed.findViewById(R.id.confirm).performClick();
        // Confirm only closes the dialog; the lesson does not open.
        assertFalse(closed.isShowing());

        // an open lesson needs name and ID card first
        courses.getRefreshableView().performItemClick(null, 2, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name_etv)).setText("王芳");
        ((EditText) form.findViewById(R.id.card_etv)).setText("440306199205187891");
        form.findViewById(R.id.confirm).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.card_mistake).getVisibility());
        settleFor(1100);
        ((EditText) form.findViewById(R.id.card_etv)).setText("440306199205187890");
        form.findViewById(R.id.confirm).performClick();
        settle(() -> !form.isShowing());
        // The accepted card number and name are saved both in MainApp.userInfo and in the stored
        // user JSON, and then the lesson opens.
        assertEquals("440306199205187890", MainApp.userInfo.getIdcard());
        assertEquals("王芳", new JsonParser().parse(pref.userJson().get()).getAsJsonObject().get("name").getAsString());
        Intent lesson = opened(collection, MicroCourseActivity_.class);
        assertEquals(102, lesson.getIntExtra("id", 0));
        assertEquals(1, lesson.getIntExtra("comeFrom", 0));
    }

    /**
     * Opens the main screen on the fourth tab, clicks the entry with the given id and returns the
     * activity it starts.
     */
    private <T extends Activity> T fromMyTab(int entry, Class<T> cls) {
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tab_four).performClick();
        settle(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return follow(main, cls).get();
    }

    /**
     * Adds a collection record straight to server.db, so it must be called before the screen loads
     * to be part of the first request.
     */
    private void collect(int uid, String type, int id) {
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid);
        c.addProperty("type", type);
        c.addProperty("id", id);
        c.addProperty("time", 1710000000);
        server.db.getAsJsonArray("collections").add(c);
    }

    /** The list of the collection tab at this position. */
    private static PullToRefreshListView page(MyCollectionActivity_ collection, int position) {
        // The tag under which FragmentPagerAdapter registers each page: the pager's view id and
        // the position.
        String tag = "android:switcher:" + R.id.view_pager + ":" + position;
        settle(() -> collection.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return collection.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_container);
    }

    /** The rows the app filled (without the pull header and footer). */
    private static ListAdapter list(View view) {
        ListView list = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
        ListAdapter adapter = list.getAdapter();
        // A ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers;
        // unwrapping leaves only the rows the app filled.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View row(View view, int position) {
        // Positions here count data rows only, one less than the positions performItemClick takes
        // on the same list.
        return list(view).getView(position, null, null);
    }

    /** A finger drag down from the top (refresh) or up from the bottom (next page). */
    private static void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        // the last row before the pull footer, which can't be selected
        list.setSelection(down ? 0 : list.getCount() - 2);
        // Waits until the view rests unscrolled and not refreshing, so each pull starts from rest.
        settle(() -> view.getScrollY() == 0 && !view.isRefreshing());
        long t = SystemClock.uptimeMillis();
        // The drag starts at half the view's height, and the sign turns it downward for refresh or
        // upward for the next page.
        float y = view.getHeight() / 2f, sign = down ? 1 : -1;
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 2},
                {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            // Each step is an offset from the start point: 60, then 2, then 2000 pixels, released
            // at 2000; the x stays at 10, and every event is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(t, t, (int) step[0], 10, y + sign * step[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
