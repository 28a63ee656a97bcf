/*
 * Drives the exam centre tab of MainActivity_ end to end against the test server from
 * StandInTestBase. It covers the login prompt, the offline, unbound and empty states, the identity
 * dialog, the rules screen, the answer sheet, the result screen and the score list. The private
 * helpers reach into the views: centre selects the second tab, page finds the shown page inside
 * the fragment tagged "second", list and row read its exam list, and choose ticks answers in the
 * sheet's nested expandable lists. Some tests edit server.db or user records directly before
 * acting, then wait with settle or settleFor for the screens to catch up.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.Exam;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.ExamPagerActivity_;
import com.velveto.ui.activity.ExamScoreActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.SkillCheckoutActivity_;
import com.velveto.ui.activity.SkillCheckoutResultActivity_;

import java.util.Iterator;

import org.junit.Test;

public class ExamTest extends StandInTestBase {

    @Test
    public void examCentreAsksForLoginThenListsTheOrganisationsExams() {
        MainActivity_ main = centre();
        // Before login the centre shows only a prompt, and its button opens LoginActivity_.
        assertEquals("登录后才能查看考试中心", text(page(main), R.id.login));
        page(main).findViewById(R.id.btn).performClick();

        LoginActivity_ login = follow(main, LoginActivity_.class).get();
        // Switches to password login, which takes the ID card number in user_et; the agreement box
        // must be ticked or the click is refused.
        login.findViewById(R.id.pwd_login).performClick();
        ((EditText) login.findViewById(R.id.user_et)).setText("110105199003071239");
        ((EditText) login.findViewById(R.id.pwd_et)).setText("123456");
        ((CheckBox) login.findViewById(R.id.agree)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        // the login event reloads the centre
        settle(() -> list(main) != null && list(main).getCount() == 3);
        // The rows come in server order: an open exam already tried once, an exam not yet opened,
        // and a passed one with its score.
        View first = row(list(main), 0), unopened = row(list(main), 1), passed = row(list(main), 2);
        assertEquals("电工作业理论考试", text(first, R.id.pro_name));
        assertEquals("安全生产培训中心", text(first, R.id.org_name));
        assertEquals("已考1次", text(first, R.id.exam_times));
        assertEquals("去考试", text(first, R.id.do_next));
        assertEquals("未开放", text(unopened, R.id.do_next));
        assertEquals("考试成绩：100分", text(passed, R.id.exam_score));
        assertEquals("已通过", text(passed, R.id.do_next));
        // a passed exam doesn't react
        passed.findViewById(R.id.do_next).performClick();
        // getNextStartedActivity removes and returns the next started intent, so null proves the
        // click on the passed row started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void examCentreShowsNoNetworkNotBoundAndNoExams() throws Exception {
        login("310104198512124569", "222222");
        // With the network off, the centre shows the retry container instead of a list.
        network(false);
        MainActivity_ main = centre();
        View retry = page(main).findViewById(R.id.container);
        assertTrue(retry.isShown());

        network(true);
        // no answer from the server: the failure shows
        serverReachable(false);
        retry.performClick();
        settle(() -> "连接失败".equals(toast()));
        serverReachable(true);
        retry.performClick();
        // Once the server answers, this user has no organisation, so the page with the bind button
        // and the not-bound tip appears.
        settle(() -> page(main).findViewById(R.id.bind_mechanism) != null);
        assertTrue(page(main).findViewById(R.id.no_bind_tip).isShown());
        page(main).findViewById(R.id.bind_mechanism).performClick();
        follow(main, BindMechanismActivity_.class);

        // bound to an organisation without exams: the tab shows a new centre
        JsonObject user = user(2);
        // Binding happens on the server record only; the app learns of it when the centre reloads.
        user.addProperty("company_id", "2");
        // Removing through the iterator lets the loop delete entries from the JSON array while
        // walking it, which leaves organisation 2 with no exams.
        for (Iterator<JsonElement> it = server.db.getAsJsonArray("exams").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("org").getAsInt() == 2) {
                it.remove();
            }
        }
        // Leaving the tab and coming back makes the centre load again for the now bound user.
        main.findViewById(R.id.tab_one).performClick();
        main.findViewById(R.id.tab_two).performClick();
        settle(() -> page(main) != null && page(main).findViewById(R.id.no_open_tip) != null
                && page(main).findViewById(R.id.no_open_tip).isShown());
        // Bound but without exams, the no-open tip shows and the bind button is hidden.
        assertEquals(View.GONE, page(main).findViewById(R.id.bind_mechanism).getVisibility());
        // the new centre replaced the old one
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> "second".equals(f.getTag())).count());
    }

    @Test
    public void takingAnExamAsksForIdentityThenGradesAndShowsItPassed() throws Exception {
        loginByCode("13800000003");
        MainActivity_ main = centre();
        settle(() -> list(main) != null && list(main).getCount() == 3);
        row(list(main), 0).findViewById(R.id.do_next).performClick();

        // The first row's button asks for name and ID card first, in a dialog found by its card
        // field.
        Dialog identity = dialogWith(R.id.card_etv);
        assertNotNull(identity);
        ((EditText) identity.findViewById(R.id.name_etv)).setText("王芳");
        ((EditText) identity.findViewById(R.id.card_etv)).setText("440306199205187891");
        identity.findViewById(R.id.confirm).performClick();
        // The first number is rejected in the dialog: the error line shows and the server record
        // keeps its empty idcard.
        assertEquals(View.VISIBLE, identity.findViewById(R.id.card_mistake).getVisibility());
        assertEquals("", user(3).get("idcard").getAsString());

        // The second confirm is clicked only after 1100 ms of waiting.
        settleFor(1100);
        ((EditText) identity.findViewById(R.id.card_etv)).setText("440306199205187890");
        identity.findViewById(R.id.confirm).performClick();
        settle(() -> !identity.isShowing());
        // The accepted number reaches the server record and the typed name reaches
        // MainApp.userInfo.
        assertEquals("440306199205187890", user(3).get("idcard").getAsString());
        assertEquals("王芳", MainApp.userInfo.getName());

        // peekNextStartedActivity leaves the intent queued, so follow below can still start it.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(1, next.getIntExtra("type", -1));
        assertEquals(1, ((Exam) next.getSerializableExtra("exam")).getId());
        SkillCheckoutActivity_ rules = follow(main, SkillCheckoutActivity_.class).get();
        // Waits until the rule details have loaded before checking the tip, which names the exam.
        settle(() -> text(rules, R.id.rule_detail).length() > 0);
        assertEquals("您即将参加电工作业理论考试线上考试，请在规定时间内完成答题", text(rules, R.id.tip));
        rules.findViewById(R.id.start_checkout).performClick();

        ExamPagerActivity_ pager = follow(rules, ExamPagerActivity_.class).get();
        ListView sheet = pager.findViewById(R.id.pager_list);
        settle(() -> sheet.getCount() == 3);
        // single choice q1, q4; multiple q2; true/false q3, q5
        choose(sheet, 0, 0, 0);
        choose(sheet, 0, 1, 1);
        choose(sheet, 1, 0, 0, 1);
        choose(sheet, 2, 0, 1);
        choose(sheet, 2, 1, 1);
        pager.findViewById(R.id.submit).performClick();
        // Submitting finishes the pager, and the result screen is started from it.
        settle(pager::isFinishing);

        SkillCheckoutResultActivity_ result = follow(pager, SkillCheckoutResultActivity_.class).get();
        assertEquals("100分", text(result, R.id.exam_score));
        assertEquals("恭喜您，电工作业理论考试线上考试通过", text(result, R.id.result_text));
        assertEquals("请联系安全生产培训中心领取证书", text(result, R.id.success_tip));
        result.findViewById(R.id.btn_back).performClick();
        // Going back from the result makes the centre reload, and the first row now reads as
        // passed.
        settle(() -> "已通过".equals(text(row(list(main), 0), R.id.do_next)));

        ExamScoreActivity_ scores = launch(ExamScoreActivity_.class);
        ListView list = scores.findViewById(R.id.exam_list);
        // The score list now holds only this one result.
        settle(() -> list.getCount() == 1);
        assertEquals("理论考试：100 分", text(row(list, 0), R.id.theoretical_score));
    }

    @Test
    public void myExamScoresListTheResultsOrShowTheEmptyState() throws Exception {
        login("110105199003071239", "123456");
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tab_four).performClick();
        settle(() -> main.findViewById(R.id.my_score) != null);
        main.findViewById(R.id.my_score).performClick();
        ExamScoreActivity_ scores = follow(main, ExamScoreActivity_.class).get();
        ListView list = scores.findViewById(R.id.exam_list);
        // This user has two results, listed with the failed practical exam first.
        settle(() -> list.getCount() == 2);
        assertEquals("电工作业理论考试考试", text(row(list, 0), R.id.exam_name));
        assertEquals("理论考试：40 分", text(row(list, 0), R.id.theoretical_score));
        assertEquals("理论考试：100 分", text(row(list, 1), R.id.theoretical_score));
        assertEquals("实操考试：未通过", text(row(list, 0), R.id.operate_achievement));

        login("310104198512124569", "222222");
        ExamScoreActivity_ none = launch(ExamScoreActivity_.class);
        // A ViewStub leaves the view tree once inflated, so looking up its own id then gives null.
        settle(() -> none.findViewById(R.id.exam_list).getVisibility() == View.GONE);
        // the no-data stub is inflated in its place
        assertNull(none.findViewById(R.id.no_data));
    }

    @Test
    public void theIdentityDialogShowsTheUserNowLoggedIn() throws Exception {
        // Clearing the stored idcard makes the exam button ask for identity again.
        user(1).addProperty("idcard", "");
        loginByCode("13800000001");
        MainActivity_ main = centre();
        settle(() -> list(main) != null && list(main).getCount() == 3);
        row(list(main), 0).findViewById(R.id.do_next).performClick();
        Dialog first = dialogWith(R.id.card_etv);
        // The dialog is filled with the name of the user logged in at that moment.
        assertEquals("张伟", text(first.getWindow().getDecorView(), R.id.name_etv));
        first.findViewById(R.id.cancel).performClick();

        loginByCode("13800000003");
        // The test posts the login state event itself with state 1 so that the open centre reloads
        // for the new user.
        LoginStateChangeEvent login = new LoginStateChangeEvent();
        login.state = 1;
        EventBusWrapper.post(login);
        settleFor(300);
        row(list(main), 0).findViewById(R.id.do_next).performClick();
        Dialog next = dialogWith(R.id.card_etv);
        // A dialog built after the switch carries no name and leaves the field editable.
        assertEquals("", text(next.getWindow().getDecorView(), R.id.name_etv));
        assertTrue(next.findViewById(R.id.name_etv).isEnabled());
    }

    /**
     * Opens the main screen on the exam centre tab and lets 200 ms pass so the tab's fragment can
     * attach.
     */
    private MainActivity_ centre() {
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tab_two).performClick();
        settleFor(200);
        return main;
    }

    /** The page the newest centre shows: its one inflated, visible stub. */
    private static View page(MainActivity_ main) {
        ViewGroup root = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("second").getView();
        // The fragment's root holds the pages in its second child, one view per stub.
        ViewGroup pages = (ViewGroup) root.getChildAt(1);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View shown = pages.getChildAt(i);
            // Skips stubs not yet inflated and hidden pages; the first visible inflated view wins,
            // and null means nothing is shown yet.
            if (!(shown instanceof ViewStub) && shown.getVisibility() == View.VISIBLE) {
                return shown;
            }
        }
        return null;
    }

    private static ListView list(MainActivity_ main) {
        View page = page(main);
        // Null while no page shows, which is why callers test list(main) for null before counting.
        return page == null ? null : page.findViewById(R.id.exam_list);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so the row reflects the
        // adapter's current data even before the ListView lays out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Ticks the options of one question on the answer sheet. */
    private static void choose(ListView sheet, int group, int question, int... options) {
        ExpandableListView questions = row(sheet, group).findViewById(R.id.listview);
        for (int option : options) {
            // Packs the question as the group and the option as the child, then converts to the
            // flat position performItemClick expects; question 1, option 1 is child 1 of group 1.
            long packed = ExpandableListView.getPackedPositionForChild(question, option);
            questions.performItemClick(null, questions.getFlatListPosition(packed), 0);
        }
    }
}
