/*
 * Shows and hides a floating panel over the video player screen. On the first attachToWindow the
 * panel's view is built through the subclass's createRootView, given optional touch blocking and
 * background, and kept for reuse. Each attach then adds that view to the activity's content
 * FrameLayout as the topmost, centred child, sized by getWidth and getHeight. detachFromWindow
 * only removes the view from its parent, so a later attach shows the same view again. Subclasses
 * change behaviour by overriding the hooks; the activity lifecycle hooks do nothing here.
 */
package com.prisario.photoeditor.gallery.module.video.play.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtil;

public abstract class BaseOverlay {
    protected VideoPlayActivity mActivity;
    protected View mRootView;

    public BaseOverlay(VideoPlayActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Adding at index getChildCount() places the view last, so it draws above every existing
     * child. The cast requires the activity's content view to be a FrameLayout; any other type
     * throws ClassCastException.
     */
    protected void addRootViewToParent() {
        FrameLayout parentView = (FrameLayout) this.mActivity.getContentView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getWidth(), getHeight());
        lp.gravity = Gravity.CENTER;
        parentView.addView(this.mRootView, parentView.getChildCount(), lp);
    }

    /**
     * interceptTouchEvent and needBackground are checked only when the view is first created, so
     * changing their result later has no effect on the view that already exists.
     */
    public void attachToWindow() {
        if (this.mRootView == null) {
            View createRootView = createRootView();
            this.mRootView = createRootView;
            if (interceptTouchEvent()) {
                // Consume touches so they don't reach the views underneath
                this.mRootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            if (needBackground()) {
                ViewUtil.setBackground(this.mRootView, getBackgroundDrawable());
            }
        }
        // This is checked separately so that a view kept from an earlier attach is re-added
        // without being inflated again.
        if (this.mRootView.getParent() == null) {
            addRootViewToParent();
        }
    }

    protected abstract View createRootView();

    /**
     * The root view is kept after removal, so the next attach reuses it and keeps any state in its
     * child views.
     */
    public void detachFromWindow() {
        if (isAttached()) {
            ((ViewGroup) this.mRootView.getParent()).removeView(this.mRootView);
        }
    }

    protected Drawable getBackgroundDrawable() {
        int radius = DensityUtils.dp2px(mActivity, 4);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0x66000000);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * -1 is the Android MATCH_PARENT value, so by default the panel fills the content view in both
     * directions.
     */
    protected int getHeight() {
        return -1;
    }

    protected Drawable getProgressDrawable() {
        return DrawableUtils.createProgressDrawable(0x80ffffff, 0xffffffff, DensityUtils.dp2px(mActivity, 2));
    }

    protected int getWidth() {
        return -1;
    }

    protected boolean interceptTouchEvent() {
        return false;
    }

    public boolean isAttached() {
        View view = this.mRootView;
        return view != null && view.getParent() != null;
    }

    protected boolean needBackground() {
        return true;
    }

    public void onActivityCreated() {
    }

    public void onActivityDestroyed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
