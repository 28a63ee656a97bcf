/*
 * Shows a static "about us" layout whose only behavior is the title bar's back button finishing
 * the activity. The isInit guard keeps the listener from being attached twice.
 */
package com.velveto.ui.activity;

import com.velveto.R;
import com.velveto.ui.view.TitleActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us_pic)
public class AboutUsPicActivity extends BaseActivity{

    @ViewById
    TitleActionBar titleActionBar;

    @AfterViews
    void init(){
        if (!isInit) {
            isInit = true;
            setEvent();
        }
    }

    private void setEvent() {
        titleActionBar.setListener(new TitleActionBar.OnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            // The right title-bar button is given an empty handler, so tapping it does nothing.
            @Override
            public void onRightClick() {

            }
        });
    }
}
