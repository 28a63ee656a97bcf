/*
 * Extends WelcomePageView so that it fills itself from the view_welcome_page layout once, then
 * binds its viewPager, container and goNext fields before calling onInit. Each constructor
 * registers the instance with its own change notifier through init_. onFinishInflate is reached
 * either from layout inflation or from a build factory. It inflates the layout and fires that
 * notifier, which calls onViewChanged.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.velveto.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WelcomePageView_
    extends WelcomePageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards inflation so that a second onFinishInflate call neither inflates the layout twice nor
     * rebinds the fields.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WelcomePageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public WelcomePageView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public WelcomePageView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * A view created in code never gets onFinishInflate from an inflater, so build calls it to
     * inflate and bind before returning.
     */
    public static WelcomePageView build(Context context, AttributeSet attrs) {
        WelcomePageView_ view = (new WelcomePageView_(context, attrs));
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_welcome_page, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration, then restores the previous
        // one so that other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static WelcomePageView build(Context context, AttributeSet attrs, int defStyleAttr) {
        WelcomePageView_ view = (new WelcomePageView_(context, attrs, defStyleAttr));
        view.onFinishInflate();
        return view;
    }

    public static WelcomePageView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        WelcomePageView_ view = (new WelcomePageView_(context, attrs, defStyleAttr, defStyleRes));
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.view_pager));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        goNext = ((ViewStub) hasViews.internalFindViewById(R.id.go_next));
        // onInit runs only after all three fields are assigned, so it can use them.
        onInit();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
