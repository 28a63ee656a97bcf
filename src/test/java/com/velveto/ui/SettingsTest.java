/*
 * Robolectric tests of the feedback, about and system settings screens and of the app update flow.
 * Update tests set the server's latest version and drive the update dialog, and play the system's
 * download part: downloadId reads the queued download id the app stored in its default
 * preferences, systemDownloads writes the file and marks the request successful, and complete
 * broadcasts the download-complete intent. trapExit installs a SecurityManager around the steps,
 * so the System.exit of a forced update is recorded instead of ending the test JVM. lastFeedback
 * reads the newest feedback record from the server's data.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.ui.activity.AboutUsActivity_;
import com.velveto.ui.activity.BaseWebActivity_;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.SuggestBackActivity_;
import com.velveto.ui.activity.SystemSettingActivity_;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends StandInTestBase {
    /**
     * The Robolectric application, used for popups, started activities, permissions, preferences
     * and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackFromMyTabSendsTheChosenDirectionAndText() throws Exception {
        login("110105199003071239", "123456");
        MainActivity_ main = myTab();
        main.findViewById(R.id.suggest_back).performClick();
        SuggestBackActivity_ feedback = follow(main, SuggestBackActivity_.class).get();
        // The directions come from the server, with the first one shown by default.
        settle(() -> "功能建议".equals(text(feedback, R.id.suggest_direct_text)));

        feedback.findViewById(R.id.suggest_direct_container).performClick();
        PopupWindow directions = shadowOf(app).getLatestPopupWindow();
        assertTrue(directions.isShowing());
        ListView list = directions.getContentView().findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        // The item view comes from the adapter, so a view exists for the click.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(directions.isShowing());
        // Choosing a direction closes the popup and leaves its list at three entries.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("内容错误", text(feedback, R.id.suggest_direct_text));

        ((EditText) feedback.findViewById(R.id.suggest_content_text)).setText("视频能否支持倍速播放");
        feedback.findViewById(R.id.submit).performClick();
        settle(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.suggest_submit_success), toast());
        JsonObject sent = lastFeedback();
        assertEquals(1, sent.get("uid").getAsInt());
        // Choosing position 1 sends type_id 2, while the default first direction sends 1, as the
        // next test asserts.
        assertEquals(2, sent.get("type_id").getAsInt());
        assertEquals("视频能否支持倍速播放", sent.get("contents").getAsString());
    }

    @Test
    public void emptyFeedbackIsRefusedAndTheFirstDirectionIsTheDefault() throws Exception {
        login("110105199003071239", "123456");
        // The number of stored feedback records is taken before anything is sent.
        int before = server.db.getAsJsonArray("feedback").size();
        SuggestBackActivity_ feedback = launch(SuggestBackActivity_.class);
        settle(() -> "功能建议".equals(text(feedback, R.id.suggest_direct_text)));
        feedback.findViewById(R.id.submit).performClick();
        // Empty text is refused with a toast before anything is sent.
        assertEquals(feedback.getString(R.string.suggest_input_tip), toast());
        settleFor(1000);
        // A second later the server still has the same number of records.
        assertEquals(before, server.db.getAsJsonArray("feedback").size());

        ((EditText) feedback.findViewById(R.id.suggest_content_text)).setText("登录页文字太小");
        feedback.findViewById(R.id.submit).performClick();
        settle(feedback::isFinishing);
        // With no direction chosen, the first one (type_id 1) is sent.
        assertEquals(1, lastFeedback().get("type_id").getAsInt());
    }

    @Test
    public void aboutFromMyTabShowsTheServersInfoAndOpensItsLinks() {
        // No login: the about screen loads its information without a session.
        MainActivity_ main = myTab();
        main.findViewById(R.id.about_us).performClick();
        AboutUsActivity_ about = follow(main, AboutUsActivity_.class).get();
        // The info comes from the server, so the test waits for the app name before it checks the
        // other lines.
        settle(() -> "职业培训".equals(text(about, R.id.app_name)));
        assertEquals("1.5.0", text(about, R.id.app_version));
        assertEquals("QQ：800000001", text(about, R.id.qq));
        assertEquals("微信：zhiyepeixun", text(about, R.id.wx));
        assertEquals("官网：https://app.example/", text(about, R.id.website));

        // The two page entries open BaseWebActivity_ with the page address as the "url" extra.
        about.findViewById(R.id.about_aw).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(BaseWebActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/html/about.html", page.getStringExtra("url"));
        about.findViewById(R.id.user_protocol).performClick();
        assertEquals("https://app.example/html/arguments.html", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        about.findViewById(R.id.website).performClick();
        // The website line opens a browser with ACTION_VIEW on the address.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://app.example/"), browser.getData());
    }

    @Test
    public void settingsSwitchPushAndMobileVideoClearTheCacheAndCheckTheVersion() throws Exception {
        // 2048 bytes in the cache directory show as "2.00KB", 2048 / 1024 with two decimals.
        Files.write(new File(app.getCacheDir(), "pictures").toPath(), new byte[2048]);
        SystemSettingActivity_ settings = launch(SystemSettingActivity_.class);
        assertEquals("2.00KB", text(settings, R.id.clear_cache));

        // Each click on a switch row flips the stored preference and the switch's selected state.
        boolean push = pref.openPush().get();
        settings.findViewById(R.id.notify_setting_container).performClick();
        assertEquals(!push, pref.openPush().get());
        assertEquals(!push, settings.findViewById(R.id.notify_setting).isSelected());
        // Playing over mobile data is off at first.
        assertFalse(pref.playInMoveNet().get());
        settings.findViewById(R.id.switch_btn).performClick();
        assertTrue(pref.playInMoveNet().get());
        assertTrue(settings.findViewById(R.id.switch_btn).isSelected());

        ((View) settings.findViewById(R.id.clear_cache).getParent()).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // After clearing, the size reads "0" and the cache file is gone.
        settle(() -> "0".equals(text(settings, R.id.clear_cache)));
        assertEquals("清除成功", toast());
        assertFalse(new File(app.getCacheDir(), "pictures").exists());

        settings.findViewById(R.id.version_container).performClick();
        // The server's default latest version gives the up-to-date toast, with no update dialog.
        settle(() -> settings.getString(R.string.current_is_latest_version).equals(toast()));
        assertNull(updateDialog());
        // once updated, the installed version is the one compared
        server.setLatestVersion("1.6.0", 2);
        // The installed version name is raised to match the server's new latest version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.6.0";
        // Toasts are reset so the next wait sees only a new toast.
        ShadowToast.reset();
        // Time is let pass before the next click.
        settleFor(2000);
        settings.findViewById(R.id.version_container).performClick();
        settle(() -> settings.getString(R.string.current_is_latest_version).equals(toast()));
        assertNull(updateDialog());
    }

    @Test
    public void optionalUpdateAtStartGoesThroughTheDownloadManagerAndInstallsTheCheckedFile() throws Exception {
        // The second argument 1 makes the update optional; the forced tests use 2.
        server.setLatestVersion("1.6.0", 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted and writable, the download goes through DownloadManager.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity_ main = launch(MainActivity_.class);
        // The check runs when the main screen starts, and the dialog shows the server's release
        // notes.
        settle(() -> updateDialog() != null);
        assertEquals("修复已知问题，提升稳定性", ((TextView) updateDialog().findViewById(R.id.contents)).getText().toString());
        updateDialog().findViewById(R.id.confirm).performClick();
        assertEquals(main.getString(R.string.download_tip), toast());

        // The app queues one download and stores its id; the system's part is then played by hand.
        long id = downloadId();
        // The real package is fetched from the server into the destination the app chose.
        File apk = systemDownloads(id, null);
        complete(id);
        // On completion the app starts an install of that file with the package-archive type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void downloadReceiverInstallsOnlyTheAppsOwnIntactDownloadOnce() throws Exception {
        server.setLatestVersion("1.6.0", 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemSettingActivity_ settings = launch(SystemSettingActivity_.class);
        settings.findViewById(R.id.version_container).performClick();
        settle(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.confirm).performClick();
        long id = downloadId();
        // The download is written as a few bytes that are not a valid package.
        systemDownloads(id, "damaged".getBytes());
        int toasts = ShadowToast.shownToastCount();

        // A completion for an id the app did not queue shows no toast.
        complete(id + 1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        complete(id);
        // The app's own id with a damaged file brings the install tip toast and starts no install.
        assertEquals(app.getString(R.string.apk_install_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // the id is dropped from the stored set, on disk too, so a repeated broadcast does nothing
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/"
                + PreferenceManager.getDefaultSharedPreferencesName(app) + ".xml").toPath()));
        assertFalse(stored.contains(">" + id + "<"));
        complete(id);
        // A repeated broadcast for the same id adds no toast, so the count stays one above the
        // starting count.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void forcedUpdateFromSettingsDownloadsWithProgressInstallsAndClosesTheApp() throws Exception {
        // Version code 2 makes the update forced.
        server.setLatestVersion("1.6.0", 2);
        SystemSettingActivity_ settings = launch(SystemSettingActivity_.class);
        settings.findViewById(R.id.version_container).performClick();
        settle(() -> updateDialog() != null);
        // A forced update offers exit in place of cancel.
        assertEquals(settings.getString(R.string.exit_app), ((TextView) updateDialog().findViewById(R.id.cancel)).getText().toString());
        List<Integer> exits = trapExit(() -> {
            updateDialog().findViewById(R.id.confirm).performClick();
            // Confirming shows a progress dialog for the download.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertNotNull(progress.findViewById(R.id.progress_bar));
            // the app's dialog style: its own layout on a clear window, not the platform's card
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) progress.getWindow().getDecorView().getBackground()).getColor());
            // The download reaches 100%, the progress dialog closes, and an install is started.
            settle(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("100%", ((TextView) progress.findViewById(R.id.progress)).getText().toString());
            assertFalse(progress.isShowing());
        });
        // The forced download is saved as file.apk in the public downloads directory.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "file.apk");
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(settings.isFinishing());
        // After starting the install, the settings screen finishes and the app exits with status
        // 0.
        assertTrue(exits.contains(0));
    }

    @Test
    public void refusingAForcedUpdateClosesTheApp() {
        server.setLatestVersion("1.6.0", 2);
        MainActivity_ main = launch(MainActivity_.class);
        settle(() -> updateDialog() != null);
        // Refusing a forced update finishes the screen and exits with status 0.
        List<Integer> exits = trapExit(() -> updateDialog().findViewById(R.id.cancel).performClick());
        assertTrue(main.isFinishing());
        assertEquals(0, (int) exits.get(0));
    }

    @Test
    public void aForcedUpdateConfirmedBeforeTheStorageGrantStaysOffered() {
        server.setLatestVersion("1.6.0", 2);
        // Write permission to storage is not granted here.
        launch(MainActivity_.class);
        settle(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.confirm).performClick();
        // Without the storage grant the download does not start, and the update dialog stays
        // showing.
        assertNotNull(updateDialog());
    }

    /** Runs the steps with System.exit recorded instead of ending the test JVM. */
    private static List<Integer> trapExit(Runnable steps) {
        List<Integer> exits = new ArrayList<>();
        // checkPermission allows everything else, so only System.exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded, and the thrown SecurityException stops System.exit from
                // ending the JVM.
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            steps.run();
        } finally {
            // The manager is removed even when the steps throw, so later tests run without it.
            System.setSecurityManager(null);
        }
        return exits;
    }

    private long downloadId() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download must have been queued.
        assertEquals(1, downloads.getRequestCount());
        // The app stores queued ids as strings in the "Download_ID" set of its default
        // preferences; the first one is parsed as the id.
        return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("Download_ID", null).iterator().next());
    }

    /** Plays the system's part: fetches the queued address (or writes the given bytes) into the destination. */
    private File systemDownloads(long id, byte[] bytes) throws Exception {
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // The request must fetch the server's update package.
        assertEquals(server.baseUrl() + "static/update.apk", shadowOf(request).getUri().toString());
        if (bytes == null) {
            // With no bytes given, the real package is fetched from the server with OkHttp.
            bytes = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(request).getUri().toString()).build())
                    .execute().body().bytes();
        }
        // The file is written to the destination the app set on the request.
        File file = new File(shadowOf(request).getDestination().getPath());
        Files.write(file.toPath(), bytes);
        // Marked successful, so the app's query for the download sees it as complete.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }

    private void complete(long id) {
        // The broadcast is scoped to the app's package and carries the download id, as the
        // system's completion notice does.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // A short wait lets the receiver run before the test checks its effects.
        settleFor(100);
    }

    private JsonObject lastFeedback() {
        JsonArray all = server.db.getAsJsonArray("feedback");
        // Returns the newest feedback record; the array must not be empty.
        return all.get(all.size() - 1).getAsJsonObject();
    }
}
