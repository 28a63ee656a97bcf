/*
 * Lays out three square process markers whose side is derived from the screen width minus this
 * view's horizontal padding. Each constructor keeps the context for that later size calculation.
 */
package com.velveto.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_exam_process)
public class ExamProcessView extends LinearLayout {

    @ViewById
    TextView processOne;
    @ViewById
    TextView processTwo;
    @ViewById
    TextView processThree;

    private Context context;

    public ExamProcessView(Context context) {
        super(context);
        this.context = context;
    }

    public ExamProcessView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ExamProcessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(21)
    public ExamProcessView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @AfterViews
    void init() {
        // Uses the full display width, not the measured width of this view, minus its own left and
        // right padding.
        int width = context.getResources().getDisplayMetrics().widthPixels - this.getPaddingLeft() - this.getPaddingRight();
        // width / 13 is integer division before the float conversion: 1080 pixels with no padding
        // gives 83, so each marker is 249 by 249 pixels.
        float size = (width / 13);
        processOne.setWidth((int) size * 3);
        processTwo.setWidth((int) size * 3);
        processThree.setWidth((int) size * 3);
        processOne.setHeight((int) size * 3);
        processTwo.setHeight((int) size * 3);
        processThree.setHeight((int) size * 3);
    }
}
