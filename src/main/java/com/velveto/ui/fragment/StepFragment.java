/*
 * Loads a page for the id fragment argument into an X5WebView once, and destroys the web view with
 * the fragment.
 */
package com.velveto.ui.fragment;

import com.velveto.R;
import com.velveto.ui.view.X5WebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_step)
public class StepFragment extends BaseFragment {

    @ViewById
    X5WebView webView;

    @FragmentArg
    String id;

    @AfterViews
    void init(){
        if(!isInit){
            isInit = true;
            webView.loadUrl("https://content.example/html/item.html?aid=" + id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where views were never bound before the fragment was
        // destroyed.
        if(webView != null)webView.destroy();
    }
}
