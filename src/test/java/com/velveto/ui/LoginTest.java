/*
 * Tests login and logout through the real screens against the test server: phone code login from
 * the my tab, ID card login from the exam centre with its local and server checks, logout from
 * settings, and a session that expires on the server. Each flow is checked in pref's token and
 * user JSON, in MainApp.userInfo and in the views of the open tabs. The code helper calls the
 * server directly with the session cookie and returns the reply's code field, so server-side
 * session state can be checked without the app.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.ui.activity.BaseWebActivity_;
import com.velveto.ui.activity.ExamScoreActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.SystemSettingActivity_;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends StandInTestBase {

    @Test
    public void phoneLoginFromMyTabShowsTheUser() {
        MainActivity_ main = myTab();
        main.findViewById(R.id.my_course).performClick();
        LoginActivity_ login = follow(main, LoginActivity_.class).get();

        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000001");
        // Asking for a code disables the button and starts a countdown; the wait ends once the
        // server holds a code and the button shows the 60 second text.
        Button getCode = login.findViewById(R.id.get_verify_code);
        getCode.performClick();
        settle(() -> server.lastCode("13800000001") != null
                && login.getString(R.string.retrieve_verify_code, 60).equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        ((EditText) login.findViewById(R.id.code_et)).setText(server.lastCode("13800000001"));
        ((CheckBox) login.findViewById(R.id.agree)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();

        // A finished login activity means the login went through; the token, the user JSON and the
        // user id are then stored.
        settle(login::isFinishing);
        assertFalse(pref.token().get().isEmpty());
        assertTrue(pref.userJson().get().contains("13800000001"));
        assertEquals(1, MainApp.userInfo.getUid());
        // The my tab behind the login screen refreshes to show name with sex, phone and
        // organisation.
        settle(() -> "张伟（男）".equals(text(main, R.id.name_sex)));
        assertEquals("13800000001", text(main, R.id.phone));
        assertEquals("安全生产培训中心", text(main, R.id.training_organization_text));
    }

    @Test
    public void idCardLoginFromExamCentreChecksTermsFieldsAndCredentials() {
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tab_two).performClick();
        // With no user, the exam centre tab offers only the login button.
        settle(() -> main.findViewById(R.id.btn) != null);
        main.findViewById(R.id.btn).performClick();
        LoginActivity_ login = follow(main, LoginActivity_.class).get();

        // the terms link
        TextView protocol = login.findViewById(R.id.protocol);
        Spanned terms = (Spanned) protocol.getText();
        // Calls the first clickable span's onClick directly; it starts the web screen with the
        // terms page URL.
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(protocol);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(BaseWebActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/html/arguments.html", web.getStringExtra("url"));

        login.findViewById(R.id.pwd_login).performClick();
        ((EditText) login.findViewById(R.id.user_et)).setText("110105199003071239");
        // the terms box is left unticked: nothing is sent
        login.findViewById(R.id.login_btn).performClick();
        // Without the ticked agreement the click only shows a toast.
        assertEquals("请先阅读并同意协议", toast());

        ((CheckBox) login.findViewById(R.id.agree)).setChecked(true);
        // Every new click of the login button in this test comes after a second of waiting.
        settleFor(1000);
        login.findViewById(R.id.login_btn).performClick();
        // An empty password is caught before any request.
        assertEquals("请输入密码", toast());

        ((EditText) login.findViewById(R.id.pwd_et)).setText("654321");
        settleFor(1000);
        login.findViewById(R.id.login_btn).performClick();
        // Wrong credentials show the server's message and store no token.
        settle(() -> "身份证号或密码错误".equals(toast()));
        assertTrue(pref.token().get().isEmpty());

        // no answer from the server: the failure shows too
        serverReachable(false);
        settleFor(1000);
        login.findViewById(R.id.login_btn).performClick();
        settle(() -> "连接失败".equals(toast()));
        serverReachable(true);

        ((EditText) login.findViewById(R.id.pwd_et)).setText("123456");
        settleFor(1000);
        login.findViewById(R.id.login_btn).performClick();
        settle(login::isFinishing);
        // The right password stores the user, and the centre the login started from loads its exam
        // list.
        assertEquals("110105199003071239", MainApp.userInfo.getIdcard());
        settle(() -> main.findViewById(R.id.exam_list) != null
                && ((ListView) main.findViewById(R.id.exam_list)).getCount() > 0);
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        login("110105199003071239", "123456");
        // The token is kept so the server's answer to it can be checked after logout.
        String token = pref.token().get();
        MainActivity_ main = myTab();
        settle(() -> "张伟（男）".equals(text(main, R.id.name_sex)));
        main.findViewById(R.id.system_setting).performClick();
        SystemSettingActivity_ settings = follow(main, SystemSettingActivity_.class).get();

        // Logout finishes settings and opens login; the token, user JSON and MainApp.userInfo are
        // all cleared, and the open my tab shows no name.
        settings.findViewById(R.id.login_out).performClick();
        settle(settings::isFinishing);
        follow(settings, LoginActivity_.class);
        assertTrue(pref.token().get().isEmpty());
        assertTrue(pref.userJson().get().isEmpty());
        assertNull(MainApp.userInfo);
        assertEquals("", text(main, R.id.name_sex));
        // After logout the server answers the old token with code -103.
        assertEquals(-103, code("user/info?uid=1", token));
    }

    @Test
    public void expiredSessionOpensLoginOnceWithTheTip() throws Exception {
        login("110105199003071239", "123456");
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tab_two).performClick();
        settle(() -> main.findViewById(R.id.exam_list) != null);
        main.findViewById(R.id.tab_four).performClick();
        settle(() -> "张伟（男）".equals(text(main, R.id.name_sex)));
        // the session ends on the server
        assertEquals(1, code("login/out", pref.token().get()));

        main.findViewById(R.id.my_score).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // the host reports the scores screen on top, as a device's ActivityManager would
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = next.getComponent();
        shadowOf(am).setTasks(Collections.singletonList(task));
        // The scores screen is built from the captured intent, so it receives the same extras as
        // the app's own start.
        ExamScoreActivity_ scores = Robolectric.buildActivity(ExamScoreActivity_.class, next).setup().get();

        // the screen handles the event on the io thread: it finishes, posts the tip, then opens login
        settle(() -> shadowOf(scores).peekNextStartedActivity() != null);
        settle(() -> main.getString(R.string.token_invalidate_tip).equals(toast()));
        assertTrue(scores.isFinishing());
        follow(scores, LoginActivity_.class);
        // No second login screen is started from either screen, so login opens only once.
        assertNull(shadowOf(scores).getNextStartedActivity());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The main screen stays open and only its tabs change.
        assertFalse(main.isFinishing());
        assertTrue(pref.token().get().isEmpty());
        // the open tabs show the logged-out state
        settle(() -> "".equals(text(main, R.id.name_sex)));
        settle(() -> main.findViewById(R.id.btn) != null);
        // The exam centre hides its list and offers the login button again.
        assertEquals(View.GONE, main.findViewById(R.id.exam_list).getVisibility());
        main.findViewById(R.id.btn).performClick();
        follow(main, LoginActivity_.class);
    }

    /**
     * Sends a plain GET to the test server with the token as the session cookie and returns the
     * code field of the JSON reply.
     */
    private int code(String path, String token) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Cookie", "AIWEI_SESSION=" + token).build();
        // A new OkHttpClient is used so that nothing from the app's own client takes part in the
        // call.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject().get("code").getAsInt();
    }
}
