/*
 * Shows a clickable entry that opens the app wall, with a badge for the current gift count. While
 * attached, it listens to the shared AppWallManager and refreshes the badge on each data change.
 * It plays a scale animation whenever its window turns visible, at most once every 500 ms.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.data.GiftDataLoader;

import photo.selfie.beauty.candy.camera.R;

public class AppWallView extends RelativeLayout implements View.OnClickListener, GiftDataLoader.OnDataChangedListener {
    private final Animation mAnimation;
    private long mAnimationStartTime;
    private AppWallCountView mAppNum;
    /**
     * Starts at View.GONE (8), so the first VISIBLE report counts as a change.
     */
    private int mVisiblityState = 8;

    public void startAnimation() {
        this.startAnimation(this.mAnimation);
    }

    public AppWallView(Context context, AttributeSet st) {
        super(context, st);
        this.mAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale1);
        this.setOnClickListener(this);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.mVisiblityState != visibility) {
            this.mVisiblityState = visibility;
            // 0 is View.VISIBLE; an animation that is still running is not restarted.
            if (visibility == 0 && (!this.mAnimation.hasStarted() || this.mAnimation.hasEnded())) {
                long currentTime = SystemClock.elapsedRealtime();
                // Limits repeated visibility flips to one animation per 500 ms.
                if (currentTime - this.mAnimationStartTime > 500) {
                    this.mAnimationStartTime = currentTime;
                    this.startAnimation(this.mAnimation);
                }
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mAppNum = (AppWallCountView) this.findViewById(R.id.main_gift_count);
    }

    @Override
    public void onClick(View view) {
        AppWallManager.getInstance().openAppWall(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshes the badge before registering, so the count is current even if no change event
        // arrives.
        this.onDataChanged();
        AppWallManager.getInstance().addDataChangedListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeDataChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDataChanged() {
        // The badge is looked up among the inflated children and may be absent.
        if (this.mAppNum != null) {
            int count = AppWallManager.getInstance().getGiftCount();
            if (count != 0) {
                this.mAppNum.setText(String.valueOf(count));
                this.mAppNum.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE (4) hides a zero count but keeps its layout space.
                this.mAppNum.setVisibility(4);
            }
        }
    }
}
