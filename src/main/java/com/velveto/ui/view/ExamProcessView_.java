/*
 * Extends ExamProcessView so that it inflates view_exam_process into itself, binds the three
 * TextViews and then runs init. Each constructor registers the view as a listener on its own
 * notifier. onFinishInflate inflates the layout once and fires that notifier, which sets the view
 * fields. The static build methods create an instance and call onFinishInflate directly, for use
 * from code rather than from XML.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velveto.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExamProcessView_
    extends ExamProcessView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called by both a build
     * method and the platform.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExamProcessView_(Context context) {
        super(context);
        init_();
    }

    public ExamProcessView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ExamProcessView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ExamProcessView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static ExamProcessView build(Context context) {
        ExamProcessView_ instance = new ExamProcessView_(context);
        // An instance created in code gets no platform onFinishInflate call, so this performs the
        // inflation and binding.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen before super.onFinishInflate, so the child views exist when
        // the superclass runs.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_exam_process, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this view's notifier is made
        // current just for the register call and then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static ExamProcessView build(Context context, AttributeSet attrs) {
        ExamProcessView_ instance = new ExamProcessView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ExamProcessView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ExamProcessView_ instance = new ExamProcessView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ExamProcessView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ExamProcessView_ instance = new ExamProcessView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        processOne = ((TextView) hasViews.internalFindViewById(R.id.process_one));
        processTwo = ((TextView) hasViews.internalFindViewById(R.id.process_two));
        processThree = ((TextView) hasViews.internalFindViewById(R.id.process_three));
        // init needs the three fields, so it runs only after they are looked up.
        init();
    }

}
