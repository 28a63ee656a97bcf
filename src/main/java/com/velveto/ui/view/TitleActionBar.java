/*
 * Shows a title bar with a back button that can carry an icon and text, a centred title and an
 * optional right icon. The constructors only read XML attributes into fields. Once the layout is
 * inflated and the @ViewById fields are bound, doNext applies those fields to the views. The
 * setters update a field and, when the matching view is already bound, that view too. setListener
 * subscribes to clicks on the bound views, so it must be called after inflation.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

/**
 * 自定义actionbar
 */
@EViewGroup(R.layout.view_action_bar)
public class TitleActionBar extends LinearLayout {

    /**
     * Kept so that doNext and setBackIconId can load drawables after construction.
     */
    private Context context;

    public TitleActionBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private boolean isShowBackText;
    private String backText;
    private boolean isShowBackIcon;
    private int backIconId;
    private boolean isShowRightImage;
    private int rightImageId;
    private String barTitle;

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // A bar built in code without attributes leaves all show flags false and the title and
        // back text null.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleActionBar);
            isShowBackText = array.getBoolean(R.styleable.TitleActionBar_barBackCaptionShow, false);
            backText = array.getString(R.styleable.TitleActionBar_barBackCaptionText);
            isShowBackIcon = array.getBoolean(R.styleable.TitleActionBar_barBackIconShow, false);
            // If the attribute is missing, the icon falls back to a default drawable rather than
            // 0.
            backIconId = array.getResourceId(R.styleable.TitleActionBar_barBackIconSrc, R.drawable.fhui);
            isShowRightImage = array.getBoolean(R.styleable.TitleActionBar_barRightIconShow, false);
            rightImageId = array.getResourceId(R.styleable.TitleActionBar_barRightIconSrc, R.drawable.sm);
            barTitle = array.getString(R.styleable.TitleActionBar_barTitle);

            // Every value is read before this point, because the TypedArray cannot be used after
            // it is recycled.
            array.recycle();
        }
    }

    /**
     * Bound by id by TitleActionBar_ before doNext runs, and null until then.
     */
    @ViewById
    TextView backBtn, title;
    @ViewById
    ImageView rightIcon;
    @ViewById
    LinearLayout container;

    @AfterViews
    void doNext() {

        // INVISIBLE rather than GONE keeps the back button's layout space when it has nothing to
        // show.
        if (isShowBackIcon || isShowBackText) {
            backBtn.setVisibility(VISIBLE);
        } else {
            backBtn.setVisibility(INVISIBLE);
        }

        if (isShowBackIcon) {
            Drawable drawable = ContextCompat.getDrawable(context, backIconId);
            // setCompoundDrawables draws the drawable within its current bounds, so the bounds are
            // set to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            backBtn.setCompoundDrawables(drawable, null, null, null);
            drawable.setCallback(null);
        }

        if (isShowBackText) {
            backBtn.setText(backText);
        }

        title.setText(barTitle);

        // The right icon's container is also hidden with INVISIBLE, which keeps its space in the
        // layout.
        if (isShowRightImage) {
            container.setVisibility(VISIBLE);
            rightIcon.setImageResource(rightImageId);
        }else{
            container.setVisibility(INVISIBLE);
        }
    }

    private OnClickListener listener;

    /**
     * backBtn and rightIcon must already be bound here. throttleFirst passes the first tap and
     * then drops taps for one second, so taps at 0 s, 0.4 s and 1.2 s reach the listener only at 0
     * s and 1.2 s.
     */
    public void setListener(final OnClickListener listener) {
        this.listener = listener;
        if(listener != null){
            RxView.clicks(backBtn)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Void aVoid) {
                            listener.onBackClick();
                        }
                    });

            RxView.clicks(rightIcon)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Void aVoid) {
                            listener.onRightClick();
                        }
                    });
        }
    }

    /**
     * Only clears the text when the flag is turned off; turning it back on does not restore the
     * text, so setBackText is needed for that.
     */
    public void setShowBackText(boolean isShowBackText) {
        this.isShowBackText = isShowBackText;
        if (backBtn != null) {
            if (!isShowBackText) {
                backBtn.setText(null);
            }
        }
    }

    /**
     * Only stores the flag and changes no view; it takes effect on the next setBackIconId call or
     * the next doNext.
     */
    public void setShowBackIcon(boolean showBackIcon) {
        isShowBackIcon = showBackIcon;
    }

    public void setBackIconId(int backIconId) {
        this.backIconId = backIconId;
        if (backBtn != null) {
            if (isShowBackIcon) {
                Drawable drawable = ContextCompat.getDrawable(context, backIconId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                backBtn.setCompoundDrawables(drawable, null, null, null);
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Sets the text whatever the value of isShowBackText.
     */
    public void setBackText(String backText) {
        this.backText = backText;
        if (backBtn != null) {
            backBtn.setText(backText);
        }
    }

    /**
     * Only stores the flag and leaves the container's visibility as it is; setRightImageId checks
     * it before showing an image.
     */
    public void setShowRightImage(boolean showRightImage) {
        isShowRightImage = showRightImage;
    }

    public void setRightImageId(int rightImageId) {
        this.rightImageId = rightImageId;
        if (rightIcon != null) {
            if (isShowRightImage) {
                rightIcon.setImageResource(rightImageId);
            }
        }
    }

    public void setBarTitle(String barTitle) {
        this.barTitle = barTitle;
        if (title != null) {
            title.setText(barTitle);
        }
    }

    /**
     * onBackClick and onRightClick each fire at most once per second, because of the throttle in
     * setListener.
     */
    public interface OnClickListener {
        void onBackClick();

        void onRightClick();
    }
}
