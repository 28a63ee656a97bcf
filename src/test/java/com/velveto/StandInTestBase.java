package com.velveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velveto.pojo.UserInfo;
import com.velveto.event.EventBusWrapper;
import com.velveto.net.utils.ServiceGenerator;
import com.velveto.prefs.UserPref_;
import com.velveto.standin.StandInServer;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.fragment.BaseFragment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.schedulers.Schedulers;

/** Starts a fresh server stand-in per test and points the app at it (the velveto.server setting). */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected StandInServer server;
    protected UserPref_ pref;
    private NetworkInfo network;

    @Before
    public void startServer() {
        server = new StandInServer(0);
        System.setProperty("velveto.server", server.baseUrl());
        pref = new UserPref_(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        // Lets the answers and images still on their way arrive: what an io thread posts after the
        // looper reset runs in the next test's set-up, before its application exists.
        do {
            settle(StandInTestBase::nothingInFlight);
            settleFor(200);
        } while (!nothingInFlight());
        // Ends the timers (code countdowns, the start countdown) with the test, as the process's end
        // would: their ticks would otherwise reach the next test in the same way. Fresh threads
        // serve the next one.
        Schedulers.shutdown();
        Schedulers.start();
        // Draws what the last step changed: a traversal left scheduled would run in the next test,
        // after the looper reset has removed its barrier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.clearProperty("velveto.server");
        server.stop();
        // The app's statics outlive a test: start the next one as a fresh process would, with no
        // screen of this one left on the event bus and no toast remembered.
        reset(EventBus.class, "defaultInstance", null);
        reset(EventBusWrapper.class, "eventBus", EventBus.getDefault());
        reset(BaseFragment.class, "lastToastTime", 0L);
    }

    /** No request of the app to the server and no image load of Glide is running. */
    private static boolean nothingInFlight() {
        try {
            Object glide = field(Glide.class, "glide", null);
            return ((OkHttpClient) field(ServiceGenerator.class, "client", null)).dispatcher().runningCallsCount() == 0
                    && (glide == null || ((Map<?, ?>) field(Engine.class, "jobs", field(Glide.class, "engine", glide))).isEmpty());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Class<?> owner, String field, Object of) throws ReflectiveOperationException {
        return declared(owner, field).get(of);
    }

    private static void reset(Class<?> owner, String field, Object value) throws Exception {
        declared(owner, field).set(null, value);
    }

    private static Field declared(Class<?> owner, String field) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return f;
    }

    /** Lets io threads answer and runs what they posted to the main looper, until done (at most 10 s). */
    protected static void settle(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("the screen never showed the answer", done.getAsBoolean());
    }

    /** Waits a fixed time for answers that change nothing visible. */
    protected static void settleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in on the stand-in and stores the session as the login screen does. */
    protected UserInfo login(String idcard, String password) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "login/idcard")
                .post(new FormBody.Builder().add("idcard", idcard).add("passwd", password).build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        JsonObject data = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("data");
        UserInfo user = new Gson().fromJson(data.get("user"), UserInfo.class);
        pref.token().put(data.get("token").getAsString());
        pref.userJson().put(data.get("user").toString());
        MainApp.userInfo = user;
        return user;
    }

    /** Logs in by SMS code (for a user without ID card) and stores the session the same way. */
    protected void loginByCode(String mobile) throws Exception {
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(server.baseUrl() + "login/code?mobile=" + mobile).build()).execute().close();
        Request request = new Request.Builder().url(server.baseUrl() + "login/mobile")
                .post(new FormBody.Builder().add("mobile", mobile).add("code", server.lastCode(mobile)).build()).build();
        JsonObject data = new JsonParser().parse(http.newCall(request).execute().body().string())
                .getAsJsonObject().getAsJsonObject("data");
        pref.token().put(data.get("token").getAsString());
        pref.userJson().put(data.get("user").toString());
        MainApp.userInfo = new Gson().fromJson(data.get("user"), UserInfo.class);
    }

    /** Switches the device's network off, or back on. */
    protected void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Points the app at a port where nothing answers, or back at the stand-in. */
    protected void serverReachable(boolean on) {
        System.setProperty("velveto.server", on ? server.baseUrl() : "http://127.0.0.1:1/");
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Opens the activity the given one started, as Android would. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + ", got " + next, next != null
                && cls.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, next).setup();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        View view = parent.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The text of the latest toast (the app's toasts show it in their own view). */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** The version update dialog, if one shows. */
    protected static Dialog updateDialog() {
        return dialogWith(R.id.contents);
    }

    /** The showing dialog that holds the view id, or null. */
    protected static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Launches the main screen on the "my" tab. */
    protected static MainActivity_ myTab() {
        MainActivity_ main = launch(MainActivity_.class);
        main.findViewById(R.id.tab_four).performClick();
        settle(() -> main.findViewById(R.id.my_course) != null);
        return main;
    }

    /** The intent the activity started, of the given class unless cls is null. */
    protected static Intent opened(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        if (cls != null) {
            assertEquals(cls.getName(), next.getComponent().getClassName());
        }
        return next;
    }

    /** The stand-in's record of the user. */
    protected JsonObject user(int uid) {
        for (JsonElement u : server.db.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("uid").getAsInt() == uid) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }
}
