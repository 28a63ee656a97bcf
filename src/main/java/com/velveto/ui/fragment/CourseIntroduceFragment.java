/*
 * Loads the course page for the given id into the web view once per fragment instance, and
 * destroys the web view when the fragment is destroyed.
 */
package com.velveto.ui.fragment;

import com.velveto.R;
import com.velveto.ui.view.X5WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_course_introduce)
public class CourseIntroduceFragment extends BaseFragment {
    @FragmentArg
    int id;
    @ViewById
    X5WebView webView;

    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;
            webView.loadUrl("https://app.example/html/course.html?pid=" + id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check skips destroy when the web view was never injected.
        if(webView != null){
            webView.destroy();
        }
    }
}
