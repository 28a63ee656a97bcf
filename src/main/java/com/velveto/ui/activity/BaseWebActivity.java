/*
 * Loads the url extra into the X5WebView after the views are injected. The title bar's back button
 * finishes the activity, and its right button does nothing.
 */
package com.velveto.ui.activity;

import com.velveto.R;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.ui.view.X5WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the web page at url (about, user agreement).
 */
@EActivity(R.layout.activity_base_web)
public class BaseWebActivity extends BaseActivity {

    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    X5WebView webView;
    @Extra
    String url;

    @AfterViews
    void init() {
        // isInit is inherited from BaseActivity. Setting it first means a repeated call neither
        // registers the listener again nor reloads the page.
        if (!isInit) {
            isInit = true;
            titleActionBar.setListener(new TitleActionBar.OnClickListener() {
                @Override
                public void onBackClick() {
                    finish();
                }

                @Override
                public void onRightClick() {

                }
            });
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed after super.onDestroy. The null check skips this when the view was
        // never bound.
        if (webView != null) {
            webView.destroy();
        }
    }
}
