/*
 * Robolectric UI tests of binding a training organisation: opening the bound-organisation screen
 * from the My tab, binding by a typed code or by a QR image picked from the gallery, and the
 * refusals along the way. Each test logs in, drives the screens by clicking views, and moves from
 * one screen to the next with follow on the activity just started, so the steps must run in the
 * order written. Results are checked both on screen and in the server's user record returned by
 * user(n). The helper qr renders a code into a PNG with ZXing, pick hands an image back as a
 * gallery answer, and shows/find search the visible view tree for an exact text.
 */
package com.velveto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velveto.R;
import com.velveto.StandInTestBase;
import com.velveto.ui.activity.BindMechanismActivity;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.BoundMechanismActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MainActivity_;
import com.velveto.ui.activity.ShowScanResultActivity_;
import com.velveto.ui.activity.ShowScanResultErrorActivity_;
import com.yanzhenjie.permission.PermissionActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrganisationTest extends StandInTestBase {
    /**
     * AQ and HJ hold the two organisation names the tests expect: AQ is shown for the first
     * login's user, and HJ is the one the code "HJ2002" resolves to.
     */
    private static final String AQ = "安全生产培训中心", HJ = "焊接技能培训学校";

    @Test
    public void myTabShowsTheBoundOrganisationAndBindNewAsksForTheCamera() throws Exception {
        login("110105199003071239", "123456");
        MainActivity_ main = myTab();
        // Clicking the organisation row starts BoundMechanismActivity_, which follow then builds
        // from the started intent.
        main.findViewById(R.id.training_organization).performClick();
        BoundMechanismActivity_ bound = follow(main, BoundMechanismActivity_.class).get();
        // The name is filled in after the screen opens, so the test waits for it before it checks
        // the contact lines.
        settle(() -> AQ.equals(text(bound, R.id.org_name)));
        assertEquals("联系人：王建国", text(bound, R.id.link_man));
        assertEquals("联系电话：13900000011", text(bound, R.id.link_phone));

        bound.findViewById(R.id.bind_new_mechanism).performClick();
        follow(bound, PermissionActivity.class); // the library first checks whether to explain why
        // The second start is the actual request, and its first requested permission must be
        // CAMERA.
        PermissionActivity ask = follow(bound, PermissionActivity.class).get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded on the application before the result is delivered, so the shadow's
        // state and the callback both report CAMERA as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask.onRequestPermissionsResult(shadowOf(ask).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle(() -> "获取相机权限".equals(ShadowToast.getTextOfLatestToast()));
        // After the grant, the bound screen must go on to start the binding screen.
        follow(bound, BindMechanismActivity_.class);
    }

    @Test
    public void organisationScreenShowsNotBoundNoNetworkWithRetryAndLoginWithoutSession() throws Exception {
        // The second user has no organisation bound (company_id "0", as the refusal test asserts).
        login("310104198512124569", "222222");
        // The network is cut before launch, so the screen's first load fails and shows the
        // connection error with a retry.
        network(false);
        BoundMechanismActivity_ bound = launch(BoundMechanismActivity_.class);
        assertTrue(shows(bound, "网络连接失败"));
        // While the load has failed, binding a new organisation is not offered.
        assertFalse(bound.findViewById(R.id.bind_new_mechanism).isShown());

        network(true);
        ((View) find(bound.getWindow().getDecorView(), "点击重试").getParent()).performClick();
        // With the network back, the retry loads the not-bound state and the bind button appears.
        settle(() -> shows(bound, "您还没有绑定培训机构"));
        assertFalse(shows(bound, "网络连接失败"));
        assertTrue(bound.findViewById(R.id.bind_new_mechanism).isShown());

        // the session is gone (logged out elsewhere): binding asks for a login first
        pref.token().put("");
        // With an empty token, the bind button leads to the login screen rather than the binding
        // screen.
        bound.findViewById(R.id.bind_new_mechanism).performClick();
        follow(bound, LoginActivity_.class);
    }

    @Test
    public void bindByCodeShowsTheNewOrganisationOnItsScreenTheMyTabAndTheExamCentre() throws Exception {
        login("310104198512124569", "222222");
        // CAMERA is granted up front, so bind-new goes straight to BindMechanismActivity_ without
        // the PermissionActivity steps seen in the first test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity_ main = myTab();
        // Before binding, the My tab shows the not-bound label.
        settle(() -> "未绑定机构".equals(text(main, R.id.training_organization_text)));
        main.findViewById(R.id.training_organization).performClick();
        // The controller is kept so the screen's lifecycle can be driven and its start intent
        // reused later.
        ActivityController<BoundMechanismActivity_> boundScreen = follow(main, BoundMechanismActivity_.class);
        BoundMechanismActivity_ bound = boundScreen.get();
        settle(() -> shows(bound, "您还没有绑定培训机构"));
        bound.findViewById(R.id.bind_new_mechanism).performClick();
        BindMechanismActivity_ bind = follow(bound, BindMechanismActivity_.class).get();

        ((EditText) bind.findViewById(R.id.input_verify_code)).setText("HJ2002");
        bind.findViewById(R.id.confirm_bind).performClick();
        // A valid code brings up a confirmation dialog that shows the organisation behind it.
        settle(() -> dialogWith(R.id.org_name) != null);
        Dialog confirm = dialogWith(R.id.org_name);
        assertEquals(HJ, ((TextView) confirm.findViewById(R.id.org_name)).getText().toString());
        assertEquals("联系电话：13900000022", ((TextView) confirm.findViewById(R.id.link_phone)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        // Confirming closes the binding screen once the server has accepted the bind.
        settle(bind::isFinishing);
        // The server record for user 2 now points at organisation 2, the one named HJ.
        assertEquals("2", user(2).get("company_id").getAsString());
        assertEquals(bind.getString(R.string.bind_company_success), toast());

        // Cycling the bound screen through stop and restart makes it show the new organisation.
        boundScreen.pause().stop().restart().resume();
        settle(() -> HJ.equals(text(bound, R.id.org_name)));
        bound.finish();
        // The bound screen's result is handed back to the My tab through the intent that started
        // it, as returning from it would, and the tab then shows HJ.
        shadowOf(main).receiveResult(boundScreen.getIntent(), shadowOf(bound).getResultCode(), shadowOf(bound).getResultIntent());
        assertEquals(HJ, text(main, R.id.training_organization_text));
        main.findViewById(R.id.tab_two).performClick();
        // The second tab now lists an exam of the newly bound organisation.
        settle(() -> shows(main, "焊工理论考试"));
    }

    @Test
    public void unknownOrEmptyCodeIsRefusedWithAMessage() throws Exception {
        login("310104198512124569", "222222");
        BindMechanismActivity_ bind = launch(BindMechanismActivity_.class);
        // With the code field empty, the screen refuses with a toast at once.
        bind.findViewById(R.id.confirm_bind).performClick();
        assertEquals("输入实训机构验证码", toast());

        ((EditText) bind.findViewById(R.id.input_verify_code)).setText("AQ1002");
        // Time is let pass before the next click.
        settleFor(1000);
        bind.findViewById(R.id.confirm_bind).performClick();
        settle(() -> "机构码不存在，请核对后重新输入".equals(toast()));
        // An unknown code brings no confirmation dialog, and the record's company_id stays "0".
        assertNull(dialogWith(R.id.org_name));
        assertEquals("0", user(2).get("company_id").getAsString());
    }

    @Test
    public void bindByQrImageDecodesThePictureAndBindsAfterConfirming() throws Exception {
        login("310104198512124569", "222222");
        BindMechanismActivity_ bind = launch(BindMechanismActivity_.class);
        ((ViewPager) bind.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(bind.findViewById(R.id.operate_liner).isShown());
        bind.findViewById(R.id.open_light).performClick();
        // isOpen is a static field on BindMechanismActivity; each click on the light switch flips
        // it.
        assertTrue(BindMechanismActivity.isOpen);
        bind.findViewById(R.id.open_light).performClick();
        assertFalse(BindMechanismActivity.isOpen);

        // A picture holding a known code leads to ShowScanResultActivity_, which shows the
        // organisation before anything is bound.
        ActivityController<ShowScanResultActivity_> result = pick(bind, qr("HJ2002"), ShowScanResultActivity_.class);
        assertEquals(HJ, text(result.get(), R.id.org_name));
        assertEquals("联系电话：13900000022", text(result.get(), R.id.link_phone));
        result.get().findViewById(R.id.confirm).performClick();
        assertTrue(result.get().isFinishing());
        // The result screen's answer is handed back to the binding screen, which then performs the
        // bind.
        shadowOf(bind).receiveResult(result.getIntent(), shadowOf(result.get()).getResultCode(),
                shadowOf(result.get()).getResultIntent());
        settle(bind::isFinishing);
        assertEquals("2", user(2).get("company_id").getAsString());
        assertEquals(bind.getString(R.string.bind_company_success), toast());
    }

    @Test
    public void qrImagesThatCannotBindShowWhy() throws Exception {
        // The first user is already bound to organisation 1, AQ.
        login("110105199003071239", "123456");
        BindMechanismActivity_ bind = launch(BindMechanismActivity_.class);
        ((ViewPager) bind.findViewById(R.id.view_pager)).setCurrentItem(1);
        File blank = File.createTempFile("blank", ".png");
        // A TYPE_INT_RGB image starts all black, so this 200x200 PNG holds no QR code.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", blank);
        // An image without a readable code leads to the error screen with the unrecognised-code
        // message.
        assertEquals("不能识别的二维码", text(pick(bind, blank, ShowScanResultErrorActivity_.class).get(), R.id.toast_msg));
        // A well-formed code unknown to the server gets the same error screen, with the server's
        // message.
        assertEquals("机构码不存在，请核对后重新输入",
                text(pick(bind, qr("XX9999"), ShowScanResultErrorActivity_.class).get(), R.id.toast_msg));

        // the organisation already bound: the server's answer, and nothing changes
        ActivityController<ShowScanResultActivity_> result = pick(bind, qr("AQ1001"), ShowScanResultActivity_.class);
        result.get().findViewById(R.id.confirm).performClick();
        // RESULT_OK is passed as the result code here.
        shadowOf(bind).receiveResult(result.getIntent(), Activity.RESULT_OK, shadowOf(result.get()).getResultIntent());
        // The binding screen starts the next screen only after the server has answered.
        settle(() -> shadowOf(bind).peekNextStartedActivity() != null);
        ShowScanResultErrorActivity_ error = follow(bind, ShowScanResultErrorActivity_.class).get();
        assertEquals("您已绑定该机构", text(error, R.id.toast_msg));
        settle(error::isFinishing);
        // The refused bind leaves the record at organisation 1, and the binding screen stays open.
        assertEquals("1", user(1).get("company_id").getAsString());
        assertFalse(bind.isFinishing());
    }

    /** Picks the image file as a gallery would hand it back, then opens what the screen started. */
    private static <T extends Activity> ActivityController<T> pick(BindMechanismActivity_ bind, File image, Class<T> next) {
        // select_img starts a gallery pick, which the test answers itself.
        bind.findViewById(R.id.select_img).performClick();
        Intent gallery = shadowOf(bind).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The answer carries a file: URI to the image, as a gallery would return it.
        shadowOf(bind).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Decoding and any server lookup run before the next screen is started, so the test waits
        // for it.
        settle(() -> shadowOf(bind).peekNextStartedActivity() != null);
        return follow(bind, next);
    }

    private static File qr(String text) throws Exception {
        // ZXing encodes the text into a 240x240 matrix of set and unset modules.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set modules become black (0x000000) and unset ones white (0xffffff), giving a
                // plain black-on-white code a decoder can read.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // The PNG goes to a temporary file, whose file: URI pick passes on.
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Whether a shown text view on the screen reads exactly this. */
    private static boolean shows(Activity activity, String text) {
        // The search starts from the decor view, so it covers the whole window.
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Searches depth first and returns the first view that is a TextView, is shown (itself and its
     * ancestors visible and attached), and has exactly the given text, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition checks for ViewGroup on every pass, so a leaf view ends the search at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
