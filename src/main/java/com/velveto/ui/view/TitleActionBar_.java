/*
 * Adds inflation and view binding to TitleActionBar. Each constructor registers the instance with
 * its own OnViewChangedNotifier. onFinishInflate inflates view_action_bar into the bar once, then
 * fires that notifier, which calls onViewChanged to look up the four child views by id and run
 * doNext. The build factories call onFinishInflate themselves, so bars made in code are inflated
 * the same way as bars inflated from XML.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TitleActionBar_ extends TitleActionBar
        implements HasViews, OnViewChangedListener {

    /**
     * Makes sure the layout is added to the bar at most once, however many times onFinishInflate
     * is called.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Use these factories instead of the constructors when creating the bar in code, because they
     * also inflate and bind the views.
     */
    public static TitleActionBar build(Context context) {
        TitleActionBar_ instance = new TitleActionBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static TitleActionBar build(Context context, AttributeSet attrs) {
        TitleActionBar_ instance = new TitleActionBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TitleActionBar build(Context context, AttributeSet attrs, int defStyleAttr) {
        TitleActionBar_ instance = new TitleActionBar_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public TitleActionBar_(Context context) {
        super(context);
        init_();
    }

    public TitleActionBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TitleActionBar_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_action_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration, then restores the previous
        // notifier so other code using the shared notifier is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the type comes from the caller's variable, so a wrong type fails
        // at the call site.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backBtn = ((TextView) hasViews.internalFindViewById(R.id.back_btn));
        rightIcon = ((ImageView) hasViews.internalFindViewById(R.id.right_icon));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        // Runs only after all four fields are assigned, because doNext uses each of them.
        doNext();
    }

}
