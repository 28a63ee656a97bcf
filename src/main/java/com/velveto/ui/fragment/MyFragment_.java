/*
 * Subclasses MyFragment to bind its layout views and preferences through the AndroidAnnotations
 * view-notification API. During onCreate the fragment registers itself as a listener on its own
 * notifier. onCreateView inflates fragment_my if the parent supplied no view. onViewCreated then
 * fires the notifier, which looks up every widget, stores it in the inherited fields and calls
 * initPage. onDestroyView clears those fields, and onActivityResult sends request codes 101 and
 * 102 to onEditResult and onBindCompany.
 */
package com.velveto.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.prefs.UserPref_;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFragment_
    extends MyFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: the listener registered in init_ and the notify in onViewCreated must
     * both use this object so that view binding reaches this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this fragment's
        // notifier is made current for init_ only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so that later registrations elsewhere do not land on this
        // fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no layout, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass takes precedence; fragment_my is inflated only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view and widget references so that a destroyed view hierarchy is not held
        // while the fragment instance lives on; onViewChanged reassigns them when the view is next
        // created.
        contentView_ = null;
        scrollview = null;
        myImage = null;
        nameSex = null;
        myCourse = null;
        myScore = null;
        myCollection = null;
        phone = null;
        modifyPhone = null;
        loginType = null;
        modifyPwd = null;
        userInfoText = null;
        userInfo = null;
        trainingOrganizationText = null;
        trainingOrganization = null;
        suggestBack = null;
        aboutUs = null;
        systemSetting = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is used here, so this needs the fragment to be attached, which holds
        // during onCreate.
        userPref = new UserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged below synchronously, after the superclass has had its onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyFragment_.FragmentBuilder_ builder() {
        return new MyFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so a missing id leaves the field null
        // rather than throwing, and the cast fails only if the layout holds a different widget
        // type.
        scrollview = ((PullToRefreshScrollView) hasViews.internalFindViewById(R.id.scrollview));
        myImage = ((CircleImageView) hasViews.internalFindViewById(R.id.my_image));
        nameSex = ((TextView) hasViews.internalFindViewById(R.id.name_sex));
        myCourse = ((TextView) hasViews.internalFindViewById(R.id.my_course));
        myScore = ((TextView) hasViews.internalFindViewById(R.id.my_score));
        myCollection = ((TextView) hasViews.internalFindViewById(R.id.my_collection));
        phone = ((TextView) hasViews.internalFindViewById(R.id.phone));
        modifyPhone = ((LinearLayout) hasViews.internalFindViewById(R.id.modify_phone));
        loginType = ((TextView) hasViews.internalFindViewById(R.id.login_type));
        modifyPwd = ((LinearLayout) hasViews.internalFindViewById(R.id.modify_pwd));
        userInfoText = ((TextView) hasViews.internalFindViewById(R.id.user_info_text));
        userInfo = ((LinearLayout) hasViews.internalFindViewById(R.id.user_info));
        trainingOrganizationText = ((TextView) hasViews.internalFindViewById(R.id.training_organization_text));
        trainingOrganization = ((LinearLayout) hasViews.internalFindViewById(R.id.training_organization));
        suggestBack = ((LinearLayout) hasViews.internalFindViewById(R.id.suggest_back));
        aboutUs = ((LinearLayout) hasViews.internalFindViewById(R.id.about_us));
        systemSetting = ((LinearLayout) hasViews.internalFindViewById(R.id.system_setting));
        // Runs last, so initPage sees every field assigned.
        initPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes fall through and are handled only by the superclass call above.
        switch (requestCode) {
            case  101 :
                onEditResult(resultCode, data);
                break;
            case  102 :
                onBindCompany(resultCode, data);
                break;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyFragment_.FragmentBuilder_, MyFragment>
    {


        @Override
        public MyFragment build() {
            // The builder's accumulated arguments become the fragment's arguments, which is how
            // annotated argument fields are delivered.
            MyFragment_ fragment_ = new MyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
