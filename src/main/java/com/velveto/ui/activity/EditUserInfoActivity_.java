/*
 * Extends EditUserInfoActivity with the wiring it needs at runtime: it creates the user
 * preferences, binds the view fields from the layout by id, delays finishSelf, and offers an
 * intent builder for starting the screen. During onCreate a private notifier is made current, so
 * the listener registration in init_ lands on it. Once setContentView runs, that notifier calls
 * onViewChanged, which fills the view fields and then calls init(). As a result, initData() runs
 * before any view field is set, and init() runs only after all of them are.
 */
package com.velveto.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.prefs.UserPref_;
import com.velveto.ui.view.TitleActionBar;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditUserInfoActivity_ extends EditUserInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. Each setContentView overload fires it, and that is what triggers
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping this notifier in before init_ makes registerOnViewChangedListener attach this
        // activity to onViewChangedNotifier_ rather than to whatever notifier was current. The
        // previous one is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means super.onCreate and initData() run with every view field
        // still null; view binding happens inside this call.
        setContentView(R.layout.activity_edit_user_info);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a mismatched field type fails with ClassCastException at the
        // assignment in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // userPref is ready before super.onCreate runs, so the parent's onCreate and initData()
        // can both read it.
        userPref = new UserPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditUserInfoActivity_.IntentBuilder_ intent(Context context) {
        return new EditUserInfoActivity_.IntentBuilder_(context);
    }

    public static EditUserInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new EditUserInfoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the layout set at the end of onCreate; an id absent from that
        // layout leaves its field null.
        titleActionBar = ((TitleActionBar) hasViews.internalFindViewById(R.id.title_action_bar));
        myImage = ((CircleImageView) hasViews.internalFindViewById(R.id.my_image));
        edit = ((Button) hasViews.internalFindViewById(R.id.edit));
        editNameImg = ((ImageView) hasViews.internalFindViewById(R.id.edit_name_img));
        nameTip = ((TextView) hasViews.internalFindViewById(R.id.name_tip));
        name = ((EditText) hasViews.internalFindViewById(R.id.name));
        nameContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.name_container));
        editAddressImg = ((ImageView) hasViews.internalFindViewById(R.id.edit_address_img));
        address = ((EditText) hasViews.internalFindViewById(R.id.address));
        addressContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.address_container));
        editSexImg = ((ImageView) hasViews.internalFindViewById(R.id.edit_sex_img));
        sex = ((EditText) hasViews.internalFindViewById(R.id.sex));
        sexContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.sex_container));
        editIdcardImg = ((ImageView) hasViews.internalFindViewById(R.id.edit_idcard_img));
        idcardTip = ((TextView) hasViews.internalFindViewById(R.id.idcard_tip));
        idcard = ((EditText) hasViews.internalFindViewById(R.id.idcard));
        idcardContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.idcard_container));
        editQqImg = ((ImageView) hasViews.internalFindViewById(R.id.edit_qq_img));
        qq = ((EditText) hasViews.internalFindViewById(R.id.qq));
        qqContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.qq_container));
        editWxImg = ((ImageView) hasViews.internalFindViewById(R.id.edit_wx_img));
        wx = ((EditText) hasViews.internalFindViewById(R.id.wx));
        wxContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.wx_container));
        save = ((Button) hasViews.internalFindViewById(R.id.save));
        // init() is called only after every field above has been assigned.
        init();
    }

    @Override
    protected void finishSelf() {
        // Defers the parent's finishSelf by 1500 ms and runs it on the UI thread instead of
        // finishing at once.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditUserInfoActivity_.super.finishSelf();
            }

        }
        , 1500L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditUserInfoActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditUserInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The builder's context is the fragment's host activity, while the fragment itself is
            // kept so a result can be routed back to it.
            super(fragment.getActivity(), EditUserInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An intent built from a fragment starts through that fragment, so the result returns
            // to it. An Activity context goes through ActivityCompat with any options set on the
            // builder. Any other context cannot receive a result, so it starts the activity
            // plainly and requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
