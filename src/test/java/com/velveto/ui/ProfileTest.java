/*
 * Robolectric tests of the profile part of the My tab: loading and pull-down reload, the login
 * gate without a session, editing the profile and avatar, and changing the phone number and
 * password with SMS codes. Tests click through the screens, pass results between activities with
 * receiveResult and the intents captured when they started, then check the server record
 * (user(n)), MainApp.userInfo and what the My tab shows. pickAvatar picks a generated image as the
 * avatar; smsCode reads the code the server recorded for a number. Several checks wait with
 * settle, because server answers reach the screens after the click that asked for them.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.ui.activity.BindNewPhoneActivity_;
import com.velveto.ui.activity.EditUserInfoActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.ModifyPhoneActivity_;
import com.velveto.ui.activity.ModifyPwdActivity_;
import com.velveto.ui.activity.ModifyPwdSubmitActivity_;
import com.velveto.ui.activity.SelectSingleItemActivity_;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class ProfileTest extends StandInTestBase {

    @Test
    public void myTabShowsTheProfileAndPullDownReloadsIt() throws Exception {
        login("110105199003071239", "123456");
        MainActivity_ main = myTab();
        // The profile arrives from the server after the tab opens, so the test waits for the name
        // line before it reads the others.
        settle(() -> "张伟（男）".equals(text(main, R.id.name_sex)));
        assertEquals("13800000001", text(main, R.id.phone));
        assertEquals("安全生产培训中心", text(main, R.id.training_organization_text));

        // The organisation is changed on the server only, so the tab keeps showing AQ until it
        // reloads.
        user(1).addProperty("company_id", "2");
        // drag the page down from its top and let go
        View page = main.getSupportFragmentManager().findFragmentByTag("fourth").getView();
        // All events share one down time and are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k <= 11; k++) {
            // Twelve events: k=0 is DOWN at y=50, k=1..10 are MOVEs 30 px lower each (y=80 up to
            // y=350), and k=11 is UP at y=350, since min(11, 10) keeps it where the last move
            // ended.
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, 100, 50 + Math.min(k, 10) * 30, 0));
        }
        // The reload picks up the changed company and shows the other organisation's name.
        settle(() -> "焊接技能培训学校".equals(text(main, R.id.training_organization_text)));
    }

    @Test
    public void withoutSessionEveryEntryButAboutAndSettingsOpensLogin() {
        // No login, so there is no session.
        MainActivity_ main = myTab();
        assertEquals("", text(main, R.id.name_sex));
        for (int id : new int[]{R.id.my_image, R.id.my_course, R.id.my_score, R.id.my_collection, R.id.user_info,
                R.id.modify_phone, R.id.modify_pwd, R.id.training_organization, R.id.suggest_back}) {
            // Each of these entries starts the login screen; getNextStartedActivity consumes the
            // intent, so each check sees only the intent from the click just made.
            main.findViewById(id).performClick();
            assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        for (int id : new int[]{R.id.about_us, R.id.system_setting}) {
            main.findViewById(id).performClick();
            // About and settings open their own screens even without a session.
            assertNotEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void editProfileWithAvatarShowsOnMyTab() throws Exception {
        login("310104198512124569", "222222");
        MainActivity_ main = myTab();
        settle(() -> "李娜（女）".equals(text(main, R.id.name_sex)));
        main.findViewById(R.id.user_info).performClick();
        // The intent is kept from the request, so the editor's result can later be returned to the
        // My tab.
        ShadowActivity.IntentForResult editIntent = shadowOf(main).getNextStartedActivityForResult();
        EditUserInfoActivity_ edit = Robolectric.buildActivity(EditUserInfoActivity_.class, editIntent.intent).setup().get();

        edit.findViewById(R.id.name_container).performClick();
        ((EditText) edit.findViewById(R.id.name)).setText("李娜娜");
        edit.findViewById(R.id.idcard_container).performClick();
        ((EditText) edit.findViewById(R.id.idcard)).setText("440306199205187890");
        ((EditText) edit.findViewById(R.id.address)).setText("上海市静安区");
        ((EditText) edit.findViewById(R.id.qq)).setText("20002");
        ((EditText) edit.findViewById(R.id.wx)).setText("lina");

        // gender from the single-choice list
        edit.findViewById(R.id.sex_container).performClick();
        ShadowActivity.IntentForResult sexIntent = shadowOf(edit).getNextStartedActivityForResult();
        // The gender list is built from the intent the editor started it with.
        SelectSingleItemActivity_ select = Robolectric.buildActivity(SelectSingleItemActivity_.class, sexIntent.intent).setup().get();
        ListView options = select.findViewById(R.id.list_view);
        // Picking position 1 finishes the list screen with a result the editor reads.
        options.performItemClick(options.getChildAt(1), 1, 1);
        assertTrue(select.isFinishing());
        shadowOf(edit).receiveResult(sexIntent.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Position 1 shows as male, and the saved gender is "1".
        assertEquals("男", text(edit, R.id.sex));

        // The avatar is picked before saving, so it is uploaded with the save.
        pickAvatar(edit);

        edit.findViewById(R.id.save).performClick();
        // Saving shows a toast first and then closes the editor.
        settle(() -> "保存成功".equals(toast()));
        settle(edit::isFinishing);
        JsonObject stored = user(2);
        assertEquals("李娜娜", stored.get("name").getAsString());
        assertEquals("440306199205187890", stored.get("idcard").getAsString());
        assertEquals("1", stored.get("gender").getAsString());
        assertEquals("上海市静安区", stored.get("address").getAsString());
        assertEquals("20002", stored.get("qq").getAsString());
        assertEquals("lina", stored.get("wx").getAsString());
        // The uploaded avatar is served from the server's upload folder under a name that begins
        // with the user id.
        assertTrue(stored.get("avatar").getAsString().startsWith(server.baseUrl() + "upload/u2_"));
        // the picked 600x400 image, halved by ImageUtils
        assertEquals(300, ImageIO.read(new URL(stored.get("avatar").getAsString())).getWidth());

        // Returning the editor's result makes the My tab refresh its profile with the new name and
        // gender.
        shadowOf(main).receiveResult(editIntent.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle(() -> "李娜娜（男）".equals(text(main, R.id.name_sex)));
        // The app's cached profile carries the same avatar address as the server record.
        assertEquals(stored.get("avatar").getAsString(), MainApp.userInfo.getAvatar());

        // name and ID card are now locked
        main.findViewById(R.id.user_info).performClick();
        // The editor opened again must show no hint for the name.
        EditUserInfoActivity_ again = follow(main, EditUserInfoActivity_.class).get();
        assertEquals("", text(again, R.id.name_tip));
        again.findViewById(R.id.idcard_container).performClick();
        // Once edited, the ID card field stays disabled even after its row is clicked.
        assertFalse(again.findViewById(R.id.idcard).isEnabled());
    }

    @Test
    public void editRefusesABadIdCardAndDropsWhatWasLeftUnsaved() throws Exception {
        login("310104198512124569", "222222");
        EditUserInfoActivity_ edit = launch(EditUserInfoActivity_.class);
        // An avatar is picked but never saved; the later check on the server record shows it was
        // dropped.
        pickAvatar(edit);
        edit.findViewById(R.id.idcard_container).performClick();
        ((EditText) edit.findViewById(R.id.idcard)).setText("440306199205187891");
        edit.findViewById(R.id.save).performClick();
        assertEquals("身份证填写有误", toast());
        // another user's ID card passes the screen's check: the server's refusal shows
        ((EditText) edit.findViewById(R.id.idcard)).setText("110105199003071239");
        // Time is let pass before the next save.
        settleFor(1000);
        edit.findViewById(R.id.save).performClick();
        settle(() -> "该身份证号已被使用".equals(toast()));
        // After the server's refusal the editor stays open; only the back button closes it.
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.back_btn).performClick();
        assertTrue(edit.isFinishing());

        // A new editor starts from the stored profile, without the unsaved avatar or ID card.
        EditUserInfoActivity_ next = launch(EditUserInfoActivity_.class);
        ((EditText) next.findViewById(R.id.qq)).setText("20002");
        next.findViewById(R.id.save).performClick();
        settle(() -> "保存成功".equals(toast()));
        assertEquals("20002", user(2).get("qq").getAsString());
        // The server record keeps the old ID card and an empty avatar, because only the changed QQ
        // number was saved.
        assertEquals("310104198512124569", user(2).get("idcard").getAsString());
        assertEquals("", user(2).get("avatar").getAsString());
        // only the QQ number was sent: name and ID card keep their one edit
        assertEquals("0", MainApp.userInfo.getName_edittime());
    }

    @Test
    public void aSaveRetriedAfterARefusalIsWhatTheAppKeeps() throws Exception {
        login("310104198512124569", "222222");
        EditUserInfoActivity_ edit = launch(EditUserInfoActivity_.class);
        edit.findViewById(R.id.idcard_container).performClick();
        ((EditText) edit.findViewById(R.id.idcard)).setText("110105199003071239");
        edit.findViewById(R.id.save).performClick();
        settle(() -> "该身份证号已被使用".equals(toast()));
        ((EditText) edit.findViewById(R.id.idcard)).setText("440306199205187890");
        // The address is emptied one character at a time through its Editable, ending with an
        // empty field.
        EditText address = edit.findViewById(R.id.address);
        while (address.length() > 0) {
            address.getText().delete(address.length() - 1, address.length());
        }
        // Time is let pass before the retried save.
        settleFor(1000);
        edit.findViewById(R.id.save).performClick();
        settle(() -> "保存成功".equals(toast()));
        // Both the server and the app's cached profile hold what the retry sent: an empty address
        // and the new ID card.
        assertEquals("", user(2).get("address").getAsString());
        assertEquals("", MainApp.userInfo.getAddress());
        assertEquals("440306199205187890", MainApp.userInfo.getIdcard());
    }

    @Test
    public void closingTheEditorWhileItSavesLeavesNoProgressShowing() throws Exception {
        login("310104198512124569", "222222");
        ActivityController<EditUserInfoActivity_> editor = Robolectric.buildActivity(EditUserInfoActivity_.class).setup();
        // Saving shows a progress dialog until the server answers.
        editor.get().findViewById(R.id.save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the editor while the save is pending must also close its progress dialog.
        editor.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPickWithoutAnImageFileLeavesTheAvatar() throws Exception {
        login("310104198512124569", "222222");
        EditUserInfoActivity_ edit = launch(EditUserInfoActivity_.class);
        // my_image offers a choice: item 0 picks from the gallery, item 1 takes a photo.
        edit.findViewById(R.id.my_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The content URI has no file behind it here, so no avatar is set.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        settleFor(1000);
        assertEquals("", MainApp.userInfo.getAvatar());

        // a photo taken with the camera app, which writes it where the screen asked (DCIM lies in
        // the external storage, as on a device)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        edit.findViewById(R.id.my_image).performClick();
        // Item 1 starts the camera app, whose result the test plays.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        // The photo is written where the screen expects it, DCIM/upload-image.jpg, before the
        // result is delivered.
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "upload-image.jpg"));
        // A camera app's result carries no data, so the screen must read the file it named itself.
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The avatar becomes a .jpg once the photo has been compressed.
        settle(() -> MainApp.userInfo.getAvatar().endsWith(".jpg"));
    }

    @Test
    public void changePhoneUpdatesMyTab() throws Exception {
        login("110105199003071239", "123456");
        MainActivity_ main = myTab();
        settle(() -> "13800000001".equals(text(main, R.id.phone)));
        main.findViewById(R.id.modify_phone).performClick();
        ModifyPhoneActivity_ current = follow(main, ModifyPhoneActivity_.class).get();
        assertEquals("当前手机号：13800000001", text(current, R.id.current_phone));
        // Asking for a code makes the server send one to the current number, which smsCode then
        // reads.
        current.findViewById(R.id.get_verify_code).performClick();
        ((EditText) current.findViewById(R.id.input_verify_code)).setText(smsCode("13800000001"));
        // A matching code moves on to the screen for the new number.
        current.findViewById(R.id.next).performClick();

        BindNewPhoneActivity_ bind = follow(current, BindNewPhoneActivity_.class).get();
        ((EditText) bind.findViewById(R.id.input_phone)).setText("13800000009");
        bind.findViewById(R.id.get_verify_code).performClick();
        String code = smsCode("13800000009");
        // the server, not the screen, checks the codes
        ((EditText) bind.findViewById(R.id.input_verify_code)).setText(code.equals("000000") ? "000001" : "000000");
        bind.findViewById(R.id.next).performClick();
        // The server refuses the wrong code for the new number with this message.
        settle(() -> "新手机号验证码错误".equals(toast()));
        ((EditText) bind.findViewById(R.id.input_verify_code)).setText(code);
        // Time is let pass before the retry.
        settleFor(1000);
        bind.findViewById(R.id.next).performClick();
        settle(bind::isFinishing);
        assertEquals("修改成功", toast());
        // The server record and then the My tab show the new number.
        assertEquals("13800000009", user(1).get("mobile").getAsString());
        settle(() -> "13800000009".equals(text(main, R.id.phone)));
    }

    @Test
    public void changePasswordNeedsItTwiceAlikeThenLoginTakesIt() throws Exception {
        login("110105199003071239", "123456");
        MainActivity_ main = myTab();
        main.findViewById(R.id.modify_pwd).performClick();
        ModifyPwdActivity_ codeStep = follow(main, ModifyPwdActivity_.class).get();
        codeStep.findViewById(R.id.get_verify_code).performClick();
        ((EditText) codeStep.findViewById(R.id.input_verify_code)).setText(smsCode("13800000001"));
        codeStep.findViewById(R.id.next).performClick();

        ModifyPwdSubmitActivity_ submit = follow(codeStep, ModifyPwdSubmitActivity_.class).get();
        ((EditText) submit.findViewById(R.id.input_pwd)).setText("abc123");
        ((EditText) submit.findViewById(R.id.input_pwd_again)).setText("abc124");
        submit.findViewById(R.id.next).performClick();
        // The two passwords differ, so the screen refuses at once with a toast.
        assertEquals("两次输入的密码不一致", toast());
        ((EditText) submit.findViewById(R.id.input_pwd_again)).setText("abc123");
        // Time is let pass before the retry.
        settleFor(1000);
        submit.findViewById(R.id.next).performClick();
        settle(submit::isFinishing);
        assertEquals("修改成功", toast());
        // A new login with the changed password returns the same user, uid 1.
        assertEquals(1, login("110105199003071239", "abc123").getUid());
    }

    /** Picks a file as the avatar and waits until it is compressed. */
    private static void pickAvatar(EditUserInfoActivity_ edit) throws Exception {
        // A 600x400 PNG, which the avatar check in the first edit test expects halved to 300 px
        // wide.
        File picked = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", picked);
        edit.findViewById(R.id.my_image).performClick();
        // Item 0 of the choice dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The avatar is set once the picked image has been compressed to a .jpg.
        settle(() -> MainApp.userInfo.getAvatar().endsWith(".jpg"));
    }

    /** The code the stand-in sent to this number, once its answer has reached the screen. */
    private String smsCode(String mobile) {
        // The server records the code when it handles the request, before its reply reaches the
        // app, so after the code appears the test waits another half second.
        settle(() -> server.lastCode(mobile) != null);
        settleFor(500);
        return server.lastCode(mobile);
    }
}
