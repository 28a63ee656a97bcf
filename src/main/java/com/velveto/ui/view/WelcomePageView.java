/*
 * Shows welcome pages in a ViewPager with a dot row and a "go next" button held in a ViewStub.
 * Style attributes give the button image and the selected and unselected dot drawables.
 * setImageResourceId or setImageUrl rebuilds the dots and the adapter from its array, and
 * onPageSelected moves the highlighted dot and shows the button only on the last page. The stub is
 * inflated at most once, and a click on the button calls GoNextListener.doNext at most once per
 * second. The setters use container, viewPager and goNext, so they must be called after the views
 * are bound.
 */
package com.velveto.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velveto.R;
import com.velveto.adapter.WelcomePageAdapter;
import com.velveto.utils.ABTextUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

@EViewGroup(R.layout.view_welcome_page)
public class WelcomePageView extends FrameLayout implements ViewPager.OnPageChangeListener {

    public WelcomePageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
    }

    public WelcomePageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WelcomePageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr(context, attrs);
    }

    /**
     * Attributes missing from the XML fall back to the default drawables given here.
     */
    private void initAttr(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WelcomePageView);
        goNextImage = array.getResourceId(R.styleable.WelcomePageView_goNextImage, R.drawable.ic_launcher);
        selectedImage = array.getResourceId(R.styleable.WelcomePageView_indicatorSelected, R.drawable.bg_circle_blue);
        unselectedImage = array.getResourceId(R.styleable.WelcomePageView_indicatorUnselected, R.drawable.bg_circle_gray);
        array.recycle();
    }

    private Context context;
    private int goNextImage;
    private int selectedImage;
    private int unselectedImage;
    /**
     * Pages can come from local drawables or from URLs; both arrays are handed to
     * WelcomePageAdapter.
     */
    private int[] imageResourceId;
    private String[] url;
    private GoNextListener listener;

    @ViewById
    LinearLayout container;
    @ViewById
    ViewPager viewPager;
    @ViewById
    ViewStub goNext;

    /**
     * Index of the dot that is currently highlighted; onPageSelected turns it off before
     * highlighting the new one.
     */
    private int currentPos = 0;
    WelcomePageAdapter adapter;

    public void setImageResourceId(int[] imageResourceId) {
        this.imageResourceId = imageResourceId;
        reloadPage();
    }

    public void setImageUrl(String[] url) {
        this.url = url;
        reloadUrlPage();
    }

    public void setListener(GoNextListener listener) {
        this.listener = listener;
    }

    @AfterViews
    void onInit() {
        // Clears any dots the layout itself may contain, so the row holds only the dots built by
        // reloadPage or reloadUrlPage.
        viewPager.addOnPageChangeListener(this);
        container.removeAllViews();
    }

    void reloadPage() {
        // A null or empty array leaves the current dots and pages untouched.
        if (imageResourceId == null || imageResourceId.length == 0) {
            return;
        }
        container.removeAllViews();
        // The new adapter starts at page 0.
        currentPos = 0;

        for (int i = 0; i < imageResourceId.length; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ABTextUtil.dip2px(context, 5), 0, 0, 0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The first dot starts selected, matching currentPos 0 and the new adapter's first
            // page.
            if (i == 0) {
                imageView.setImageResource(selectedImage);
            } else {
                imageView.setImageResource(unselectedImage);
            }
            container.addView(imageView);
        }

        adapter = new WelcomePageAdapter(imageResourceId, url, context);
        viewPager.setAdapter(adapter);

        // With a single page, the first page is already the last and no page change will follow,
        // so the button is shown now.
        if (imageResourceId.length == 1) {
            initNextBtn();
            goNext.setVisibility(VISIBLE);
        } else {
            goNext.setVisibility(GONE);
        }
    }

    /**
     * Does the same as reloadPage for the URL array, except that the button is set up before the
     * adapter.
     */
    void reloadUrlPage() {

        if (url == null || url.length == 0) {
            return;
        }
        container.removeAllViews();
        currentPos = 0;

        for (int i = 0; i < url.length; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(ABTextUtil.dip2px(context, 5), 0, 0, 0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (i == 0) {
                imageView.setImageResource(selectedImage);
            } else {
                imageView.setImageResource(unselectedImage);
            }
            container.addView(imageView);
        }
        if (url.length == 1) {
            initNextBtn();
            goNext.setVisibility(VISIBLE);
        } else {
            goNext.setVisibility(GONE);
        }

        adapter = new WelcomePageAdapter(imageResourceId, url, context);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The casts hold because every child added to container by the reload methods is an
        // ImageView.
        ImageView oldDot = (ImageView) container.getChildAt(currentPos);
        oldDot.setImageResource(unselectedImage);
        currentPos = position;
        ImageView newDot = (ImageView) container.getChildAt(currentPos);
        newDot.setImageResource(selectedImage);

        // Both checks run; when both arrays are set, the url check runs last and decides. For
        // example, with 3 resources and 5 URLs, position 2 first shows the button and then hides
        // it.
        if (imageResourceId != null && imageResourceId.length != 0) {
            if (position == imageResourceId.length - 1) {
                initNextBtn();
                goNext.setVisibility(VISIBLE);
            } else {
                goNext.setVisibility(GONE);
            }
        }

        if (url != null && url.length != 0) {
            if (position == url.length - 1) {
                initNextBtn();
                goNext.setVisibility(VISIBLE);
            } else {
                goNext.setVisibility(GONE);
            }
        }

    }

    private void initNextBtn() {
        // A ViewStub leaves its parent when inflated, so this block runs only once and later calls
        // do nothing. After that, goNext.setVisibility applies to the inflated view.
        if (goNext.getParent() != null) {
            goNext.inflate();
            ImageView imageView = findViewById(R.id.go_next_image);
            imageView.setImageResource(goNextImage);

            RxView.clicks(imageView)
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
                            // The listener is read at click time, so it may be set or replaced
                            // after the button is created.
                            if (listener != null) {
                                listener.doNext();
                            }
                        }
                    });
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * doNext fires when the button on the last page is tapped, at most once per second.
     */
    public interface GoNextListener {
        void doNext();
    }
}
