/*
 * Shows the app's "about" screen. On the first view setup, init wires the click listeners and asks
 * OtherPresenterImpl for the about-us data. The presenter reports back through the IView
 * callbacks: showProcess and stopProcess drive the progress dialog, showFailUI shows a toast, and
 * changeUI fills the views. changeUI also stores the description, agreement and website addresses
 * in the view tags, and onClick reads them back. A click before the data has arrived therefore
 * finds a null tag and does nothing.
 */
package com.velveto.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.AboutUs;
import com.velveto.presenter.IOtherPresenter;
import com.velveto.presenter.OtherPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.utils.ImageUtils;
import com.velveto.view.IView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/*关于我们页面*/

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity implements View.OnClickListener,
        IView<AboutUs> {

    /**
     * AndroidAnnotations binds each of these fields to the layout view whose id matches the field
     * name, for example aboutAw to about_aw. They are only usable after binding completes.
     */
    @ViewById
    ImageView logo;
    @ViewById
    TextView appName;
    @ViewById
    TextView appVersion;
    @ViewById
    TextView aboutAw;
    @ViewById
    TextView userProtocol;
    @ViewById
    TextView qq;
    @ViewById
    TextView wx;
    @ViewById
    TextView website;
    @ViewById
    TitleActionBar titleActionBar;

    IOtherPresenter presenter;

    /**
     * Runs after the view binding. The isInit flag from BaseActivity keeps the listeners and the
     * network request from being set up twice if this is called again.
     */
    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;
            setEvent();
            //获取信息
            presenter = new OtherPresenterImpl(this);
            // The presenter calls this activity back through the IView methods, and changeUI
            // receives the AboutUs result.
            presenter.getUsInfo(ConstantValues.Request.ABOUT_US);
        }
    }

    private void setEvent() {
        titleActionBar.setListener(new TitleActionBar.OnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        aboutAw.setOnClickListener(this);
        userProtocol.setOnClickListener(this);
        website.setOnClickListener(this);
    }


    /**
     * Left empty, so a network failure shows nothing beyond what the presenter reports through
     * showFailUI.
     */
    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
        startDialog();
    }

    @Override
    public void stopProcess() {
        stopDialog();
    }

    @Override
    public void showFailUI(int flag, String msg) {
        showToastSafe(msg);
    }

    @Override
    public void changeUI(AboutUs obj, int flag) {
        // A null result leaves every view and tag unchanged, so the clickable rows stay inert.
        if (obj != null) {
            ImageUtils.showCircleImage(this, logo, obj.getLogo());
            appName.setText(obj.getName());
            // The version text is a fixed literal, not a value taken from the AboutUs data.
            appVersion.setText("1.5.0");
            // The tags carry the target addresses that onClick reads later.
            aboutAw.setTag(obj.getDescript_url());
            userProtocol.setTag(obj.getAgreement_url());
            String qqStr = getResources().getString(R.string.qq_text);
            // The string resource is a format pattern, and the QQ value fills its placeholder. The
            // wx and website rows below follow the same pattern.
            qq.setText(String.format(qqStr, obj.getQq()));
            qq.setTag(obj.getQq());
            String wxStr = getResources().getString(R.string.wx_text);
            wx.setText(String.format(wxStr, obj.getWx()));
            wx.setTag(obj.getWx());
            String websiteStr = getResources().getString(R.string.website_text);
            website.setText(String.format(websiteStr, obj.getWebsite()));
            website.setTag(obj.getWebsite());
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id whose listener setEvent registered, and checks for a tag
        // before acting.
        switch (v.getId()) {
            case R.id.about_aw:
                if (aboutAw.getTag() != null) {
                    //跳转关于爱问界面
                    BaseWebActivity_
                            .intent(this)
                            .url(aboutAw.getTag().toString())
                            .start();
                }
                break;
            case R.id.user_protocol:
                if (userProtocol.getTag() != null) {
                    //跳转用户协议界面
                    BaseWebActivity_
                            .intent(this)
                            .url(userProtocol.getTag().toString())
                            .start();
                }
                break;
            case R.id.website:
                if (website.getTag() != null) {
                    //跳转浏览器打开网址
                    Intent intent = new Intent();
                    // ACTION_VIEW opens the address in whatever app handles it.
                    intent.setAction(Intent.ACTION_VIEW);
                    String webStr = website.getTag().toString();
                    if (!webStr.startsWith("http://") && !webStr.startsWith("https://")) {
                        webStr = "http://" + webStr;
                    }
                    intent.setData(Uri.parse(webStr));
                    startActivity(intent);
                }
                break;
        }
    }
}
