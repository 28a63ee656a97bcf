/*
 * Robolectric tests for the course section. They cover the home page (banners, a paged course
 * menu, an ad, the free lesson list, pull-down reload and pull-up paging), course package details
 * and the access dialogs, the lesson screen's video and menu, and the skill check exam with its
 * scoring. Screens opened through `open` or `next` are recorded in `screens` and destroyed after
 * each test, so they stop receiving bus events. Tests seed data by editing `server.db` before
 * opening screens, then check both views and the database. `pull` synthesises drag gestures,
 * `shown` finds the page a `ViewPager` displays, and `answer` scrolls the answer sheet and taps an
 * option.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.CourseDetailActivity_;
import com.velveto.ui.activity.ExamPagerActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.MicroCourseActivity_;
import com.velveto.ui.activity.SkillCheckoutActivity_;
import com.velveto.ui.activity.SkillCheckoutResultActivity_;
import com.velveto.ui.view.X5WebView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CourseTest extends StandInTestBase {
    /**
     * Holds the controller of every screen opened through `open` or `next`, in opening order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Screens left open would still take bus events in later tests. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Each screen is driven down the lifecycle through pause and stop to destroy.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void homeShowsBannersMenuAdAndFreeCoursesAndOpensThem() {
        JsonArray courses = server.db.getAsJsonArray("courses");
        // Seven copies of the third course, with ids 4 to 10, give the ten courses the menu
        // assertions below rely on.
        for (int id = 4; id <= 10; id++) {
            JsonObject c = courses.get(2).getAsJsonObject().deepCopy();
            c.addProperty("id", id);
            courses.add(c);
        }
        View home = home();
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banners.getAdapter().getCount());
        // ten courses: pages of eight and two, one dot each
        ViewGroup menu = home.findViewById(R.id.menu);
        ViewPager menuPages = (ViewPager) menu.getChildAt(0);
        // With pages of eight, ten courses make two menu pages and two indicator dots.
        assertEquals(2, menuPages.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) menu.getChildAt(1)).getChildCount());
        ListView free = home.findViewById(R.id.micro_class);
        assertEquals("安全用电常识", ((TextView) free.getChildAt(0).findViewById(R.id.class_title)).getText().toString());
        assertEquals("电工作业 安全用电常识", ((TextView) free.getChildAt(0).findViewById(R.id.summary)).getText().toString());
        Activity main = (Activity) home.getContext();

        // Each banner opens a different kind of target: a course detail, a lesson, and an external
        // web link.
        shown(banners, 0).performClick();
        assertEquals(1, opened(main, CourseDetailActivity_.class).getIntExtra("id", 0));
        shown(banners, 1).performClick();
        assertEquals(101, opened(main, MicroCourseActivity_.class).getIntExtra("id", 0));
        shown(banners, 2).performClick();
        Intent link = opened(main, null);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), link.getData());
        // The second menu page holds the last two courses, so its item 1 is course 10.
        GridView cells = (GridView) shown(menuPages, 1);
        assertEquals(2, cells.getCount());
        cells.performItemClick(cells.getChildAt(1), 1, 0);
        assertEquals(10, opened(main, CourseDetailActivity_.class).getIntExtra("id", 0));
        // a reload shows the menu's first page again, and marks its dot
        ViewGroup dots = (ViewGroup) menu.getChildAt(1);
        // The dots are rebuilt on reload, so the test keeps the old second dot and waits until it
        // has been replaced. It then checks that the first dot carries the blue, selected
        // background.
        View second = dots.getChildAt(1);
        pull(home.findViewById(R.id.view_container), 1);
        settle(() -> dots.getChildAt(1) != second);
        assertEquals(R.drawable.bg_circle_blue, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        home.findViewById(R.id.advise).performClick();
        assertEquals(201, opened(main, MicroCourseActivity_.class).getIntExtra("id", 0));
        // Tapping the third free lesson passes its id 301 and a `comeFrom` of 1, marking a launch
        // from the home page.
        free.performItemClick(free.getChildAt(2), 2, 0);
        Intent lesson = opened(main, MicroCourseActivity_.class);
        assertEquals(301, lesson.getIntExtra("id", 0));
        assertEquals(1, lesson.getIntExtra("comeFrom", 0));
    }

    @Test
    public void homePullsDownToReloadAndUpForTheNextPageUntilTheEnd() {
        JsonArray lessons = server.db.getAsJsonArray("lessons");
        // Nine copies of the first lesson, with ids 901 to 909, give twelve lessons in all. The
        // first page shows ten, and one pull-up adds the last two.
        for (int k = 1; k <= 9; k++) {
            JsonObject l = lessons.get(0).getAsJsonObject().deepCopy();
            l.addProperty("id", 900 + k);
            lessons.add(l);
        }
        View home = home();
        ListView free = home.findViewById(R.id.micro_class);
        assertEquals(10, free.getCount());
        PullToRefreshScrollView container = home.findViewById(R.id.view_container);
        // a failed pull-up leaves its page to the next one
        JsonElement all = server.db.remove("lessons");
        pull(container, -1);
        settle(() -> "参数错误".equals(toast()));
        server.db.add("lessons", all);
        pull(container, -1);
        settle(() -> free.getCount() == 12);
        // A third pull-up finds nothing left and shows the no-more-data toast instead of adding
        // rows.
        pull(container, -1);
        settle(() -> "没有更多数据".equals(toast()));
        // Pulling down reloads from the first page, replacing the twelve rows with ten.
        pull(container, 1);
        settle(() -> free.getCount() == 10);
    }

    @Test
    public void coursePackageShowsIntroductionAndChaptersAndOpensAFreeOne() {
        CourseDetailActivity_ detail = course(1);
        TabLayout tab = detail.findViewById(R.id.tab);
        assertEquals("课程目录", tab.getTabAt(0).getText().toString());
        assertEquals("课程介绍", tab.getTabAt(1).getText().toString());
        X5WebView intro = detail.findViewById(R.id.web_view);
        // The introduction page URL carries the package id as `pid`.
        assertEquals("https://app.example/html/course.html?pid=1", intro.getUrl());
        RecyclerView chapters = detail.findViewById(R.id.property_list);
        assertEquals("电工作业 安全用电常识", ((TextView) chapters.getChildAt(0).findViewById(R.id.summary)).getText().toString());
        // Chapter 0 is free, so it opens lesson 101 without any dialog.
        chapter(detail, 0);
        assertEquals(101, opened(detail, MicroCourseActivity_.class).getIntExtra("id", 0));
    }

    @Test
    public void closedCourseTellsABoundUserAndOffersBindingOrLogin() throws Exception {
        CourseDetailActivity_ detail = course(1);
        // As a guest, a closed chapter shows a dialog whose confirm button leads to login.
        chapter(detail, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        opened(detail, LoginActivity_.class);

        // This account is logged in but has no institution, so confirming leads to the binding
        // screen instead.
        login("310104198512124569", "222222");
        detail = course(1);
        chapter(detail, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        opened(detail, BindMechanismActivity_.class);

        login("110105199003071239", "123456");
        // For course 2, the user's institution lacks access: the tip names the course, and
        // confirming only closes the dialog without starting any screen.
        detail = course(2);
        chapter(detail, 1);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("您所在的机构暂未开通焊接与热切割课程，请联系机构开通", ((TextView) tip.findViewById(R.id.tip)).getText().toString());
        tip.findViewById(R.id.confirm).performClick();
        assertFalse(tip.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        // an open course and a user with name and ID card: straight in
        detail = course(1);
        // For course 1, a bound user with a name and ID card opens chapter 1 directly as lesson
        // 102.
        chapter(detail, 1);
        assertEquals(102, opened(detail, MicroCourseActivity_.class).getIntExtra("id", 0));
    }

    @Test
    public void openCourseAsksForNameAndIdCardOnceThenOpensTheLesson() throws Exception {
        // uid 3: bound, no name or ID card
        loginByCode("13800000003");
        JsonObject user = server.db.getAsJsonArray("users").get(2).getAsJsonObject();
        CourseDetailActivity_ detail = course(1);
        chapter(detail, 1);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name_etv)).setText("王芳");
        ((EditText) form.findViewById(R.id.card_etv)).setText("440306199205187891");
        // The first card number is rejected in the dialog itself: only the card error shows, and
        // after a second has passed nothing has been saved to the user record.
        form.findViewById(R.id.confirm).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.card_mistake).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.name_mistake).getVisibility());
        settleFor(1100);
        assertEquals("", user.get("name").getAsString());

        ((EditText) form.findViewById(R.id.card_etv)).setText("440306199205187890");
        // A valid number is saved to the server's user record, the dialog closes, and the lesson
        // the user tapped opens.
        form.findViewById(R.id.confirm).performClick();
        settle(() -> "保存成功".equals(toast()));
        assertFalse(form.isShowing());
        assertEquals("王芳", user.get("name").getAsString());
        assertEquals("440306199205187890", user.get("idcard").getAsString());
        assertEquals(102, opened(detail, MicroCourseActivity_.class).getIntExtra("id", 0));
    }

    @Test
    public void lessonPlaysItsVideoShowsStepsAndPropertiesAndCollects() throws Exception {
        login("110105199003071239", "123456");
        String video = server.baseUrl() + "static/lesson101.mp4";
        // Registers media info for the lesson video URL so the media player shadow can prepare it:
        // a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // on mobile data the video waits unless the setting allows it
        MicroCourseActivity_ waiting = lesson(101, 1);
        settleFor(200);
        assertFalse(((NiceVideoPlayer) waiting.findViewById(R.id.player)).isPlaying());
        // The stored setting allowing playback on mobile data makes a newly opened lesson start
        // playing.
        pref.playInMoveNet().put(true);
        MicroCourseActivity_ lesson = lesson(101, 1);
        NiceVideoPlayer player = lesson.findViewById(R.id.player);
        settle(player::isPlaying);
        assertEquals("安全用电常识", ((TextView) lesson.findViewById(R.id.title)).getText().toString());
        assertEquals("https://content.example/html/item.html?aid=101", ((X5WebView) lesson.findViewById(R.id.web_view)).getUrl());
        RecyclerView props = lesson.findViewById(R.id.property_list);
        assertEquals(3, props.getAdapter().getItemCount());

        // The collections table starts with this lesson collected, so the first tap of row 0
        // removes it (one entry left) and the second adds it back (two entries).
        menu(lesson, 0);
        settle(() -> "已取消收藏".equals(toast()));
        assertEquals(1, server.db.getAsJsonArray("collections").size());
        menu(lesson, 0);
        settle(() -> "收藏成功".equals(toast()));
        assertEquals(2, server.db.getAsJsonArray("collections").size());
        // Row 1 opens the lesson's course package (id 1) and finishes the lesson screen.
        menu(lesson, 1);
        assertEquals(1, opened(lesson, CourseDetailActivity_.class).getIntExtra("id", 0));
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void skillCheckWarnsOfUnansweredQuestionsAndShowsTheGradeThenReturnsToSteps() throws Exception {
        login("110105199003071239", "123456");
        MicroCourseActivity_ lesson = lesson(101, 0);
        ViewPager pages = lesson.findViewById(R.id.view_pager);
        // Page 2 is the skill check tab; selecting it starts the rules screen, which loads its
        // title and rules asynchronously.
        pages.setCurrentItem(2);
        SkillCheckoutActivity_ rules = next(lesson, SkillCheckoutActivity_.class);
        settle(() -> ((TextView) rules.findViewById(R.id.checkout_title)).getText().length() > 0);
        assertEquals("安全用电常识技能考核", ((TextView) rules.findViewById(R.id.checkout_title)).getText().toString());
        assertEquals("考试时长10分钟，时间到自动交卷\n共3题，题型包括单选题、多选题和判断题\n满分100分，60分及格",
                ((TextView) rules.findViewById(R.id.rule_detail)).getText().toString());
        rules.findViewById(R.id.start_checkout).performClick();
        settleFor(100);
        // After the exam starts, the lesson pager is back on its first page.
        assertEquals(0, pages.getCurrentItem());

        ExamPagerActivity_ exam = next(rules, ExamPagerActivity_.class);
        ListView groups = exam.findViewById(R.id.pager_list);
        settle(() -> groups.getCount() == 3);
        // Only two of the three questions are answered, so submitting first asks for confirmation
        // and reports 2 answered out of 3.
        answer(groups, 0, 0);
        answer(groups, 1, 0);
        exam.findViewById(R.id.submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("共3题，已答2题，确定交卷吗？", ((TextView) confirm.findViewById(R.id.contents)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();

        settle(exam::isFinishing);
        SkillCheckoutResultActivity_ result = next(exam, SkillCheckoutResultActivity_.class);
        assertEquals("答对 1 题", ((TextView) result.findViewById(R.id.right_number)).getText().toString());
        assertEquals("很遗憾，技能考核未通过", ((TextView) result.findViewById(R.id.result_text)).getText().toString());
        JsonArray results = server.db.getAsJsonArray("results");
        // The stored score for one right answer out of three is 33.
        assertEquals(33, results.get(results.size() - 1).getAsJsonObject().get("score").getAsInt());
        result.findViewById(R.id.btn_back).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void anAnswerSheetOfSixKindsShowsTheSixth() {
        // Six copies of the first question, with types 1 to 6 and ids 91 to 96, become the answer
        // sheet of the first lesson, which the exam for id 101 loads.
        JsonArray questions = server.db.getAsJsonArray("questions"), sheet = new JsonArray();
        for (int type = 1; type <= 6; type++) {
            JsonObject q = questions.get(0).getAsJsonObject().deepCopy();
            q.addProperty("id", 90 + type);
            q.addProperty("type", type);
            questions.add(q);
            sheet.add(90 + type);
        }
        server.db.getAsJsonArray("lessons").get(0).getAsJsonObject().add("questions", sheet);
        ExamPagerActivity_ exam = open(ExamPagerActivity_.class,
                ExamPagerActivity_.intent(RuntimeEnvironment.getApplication()).id(101).type(0).get());
        ListView groups = exam.findViewById(R.id.pager_list);
        settle(() -> groups.getCount() == 6);
        groups.setSelection(5);
        settleFor(50);
        // The sixth group's heading starts with the sixth ordinal, so all six question types are
        // shown.
        assertTrue(((TextView) groups.getChildAt(5 - groups.getFirstVisiblePosition()).findViewById(R.id.class_name)).getText().toString().startsWith("六、"));
    }

    @Test
    public void skillCheckAnswersFollowTheQuestionKindsAndAllRightPasses() {
        ExamPagerActivity_ exam = open(ExamPagerActivity_.class,
                ExamPagerActivity_.intent(RuntimeEnvironment.getApplication()).id(101).type(0).get());
        ListView groups = exam.findViewById(R.id.pager_list);
        settle(() -> groups.getCount() == 3);
        // single choice: a second option replaces the first
        answer(groups, 0, 1);
        answer(groups, 0, 0);
        // multiple choice: each tap toggles one option
        answer(groups, 1, 0);
        answer(groups, 1, 2);
        answer(groups, 1, 2);
        answer(groups, 1, 1);
        // true/false: tapping the chosen option again clears it
        answer(groups, 2, 1);
        answer(groups, 2, 1);
        exam.findViewById(R.id.f_container).performClick();
        // Tapping `f_container` shows a custom toast with the progress and the remaining time; the
        // pattern accepts 10:00 or any 9-minute value, depending on how much time has passed.
        TextView done = ShadowToast.getLatestToast().getView().findViewById(R.id.finish_process);
        assertEquals("已完成：2/3", done.getText().toString());
        assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.remain_time)).getText().toString()
                .matches("剩余时间：(10分0|9分\\d+)秒"));
        // Answering question 2 completes the sheet, so the submit dialog has no unanswered-count
        // text view.
        answer(groups, 2, 1);

        exam.findViewById(R.id.submit).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.contents));
        settle(exam::isFinishing);
        SkillCheckoutResultActivity_ result = next(exam, SkillCheckoutResultActivity_.class);
        assertEquals("答对 3 题", ((TextView) result.findViewById(R.id.right_number)).getText().toString());
        assertEquals("恭喜您，技能考核通过", ((TextView) result.findViewById(R.id.result_text)).getText().toString());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // `setup` runs the full launch lifecycle, and the controller is recorded so `closeScreens`
        // can destroy the screen.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the activity started from `from` and records its controller as well.
        ActivityController<T> screen = follow(from, cls);
        screens.add(screen);
        return screen.get();
    }

    private View home() {
        pref.isFirstVisit().put(false);
        MainActivity_ main = open(MainActivity_.class, null);
        // Home is ready only once the free lesson list has laid out at least one row.
        settle(() -> main.findViewById(R.id.micro_class) != null
                && ((ListView) main.findViewById(R.id.micro_class)).getChildCount() > 0);
        return main.getSupportFragmentManager().findFragmentByTag("first").getView();
    }

    /** Turns the pager to the page and returns the view it shows. */
    private static View shown(ViewPager pager, int page) {
        // The page is set without smooth scrolling, and the short wait lets layout happen. The
        // shown page is the child whose left edge equals the pager's scroll position; if none
        // matches, the helper throws.
        pager.setCurrentItem(page, false);
        settleFor(100);
        for (int k = 0; k < pager.getChildCount(); k++) {
            if (pager.getChildAt(k).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(k);
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    private CourseDetailActivity_ course(int id) {
        // Waits until the chapter list has laid out at least one row.
        CourseDetailActivity_ detail = open(CourseDetailActivity_.class,
                CourseDetailActivity_.intent(RuntimeEnvironment.getApplication()).id(id).get());
        settle(() -> {
            RecyclerView list = detail.findViewById(R.id.property_list);
            return list != null && list.getChildCount() > 0;
        });
        return detail;
    }

    private static void chapter(CourseDetailActivity_ detail, int position) {
        RecyclerView list = detail.findViewById(R.id.property_list);
        // Scrolling first ensures a bound view holder exists, since
        // `findViewHolderForAdapterPosition` returns null for positions that are not laid out.
        list.scrollToPosition(position);
        settleFor(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private MicroCourseActivity_ lesson(int id, int comeFrom) {
        MicroCourseActivity_ lesson = open(MicroCourseActivity_.class,
                MicroCourseActivity_.intent(RuntimeEnvironment.getApplication()).id(id).comeFrom(comeFrom).get());
        // the skill check tab is an empty page
        settle(() -> ((ViewPager) lesson.findViewById(R.id.view_pager)).getChildCount() == 2);
        return lesson;
    }

    /** Opens the title bar menu and taps one of its rows. */
    private static void menu(MicroCourseActivity_ lesson, int row) {
        settleFor(1100);
        lesson.findViewById(R.id.right_icon).performClick();
        // The popup is found as the latest popup window recorded by the application shadow.
        RecyclerView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        settleFor(100);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Taps an option of the (only) question in the given group of the answer sheet. */
    private static void answer(ListView groups, int row, int option) {
        groups.setSelection(row);
        settleFor(50);
        // Children are indexed from the first visible row, so the test subtracts that row's
        // position.
        View shown = groups.getChildAt(row - groups.getFirstVisiblePosition());
        ExpandableListView question = shown.findViewById(R.id.listview);
        // Flat position 0 is the question's group row, so the options start at position 1.
        question.performItemClick(null, 1 + option, 0);
    }

    /** Scrolls to the top and drags down (1), or to the end and drags up (-1). */
    private static void pull(PullToRefreshScrollView page, int direction) {
        // Scrolls far past the end for a pull-up, or to the top for a pull-down.
        page.getRefreshableView().scrollTo(0, direction < 0 ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        float y = page.getHeight() / 2f;
        // Twelve events, 10 ms apart: a DOWN at k 0, MOVEs at k 1 to 10, and an UP at k 11. The y
        // position shifts by 30 px per step, up to 300 px, downward for direction 1 and upward for
        // -1.
        for (int k = 0; k <= 11; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, 100, y + direction * Math.min(k, 10) * 30, 0));
        }
    }
}
