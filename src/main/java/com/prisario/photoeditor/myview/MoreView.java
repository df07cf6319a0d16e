/*
 * A drop-down panel of camera options, inflated the first time show() is called with an anchor
 * view. That first call places an arrow under the anchor, binds the timer, grid-line,
 * shutter-sound and switch controls, and fills them from CameraPrefs through initView(). Each
 * click or switch change writes the new value straight back to CameraPrefs; for grid line and
 * shutter sound it also tells the activity's camera view. A touch below the anchor's top hides the
 * panel and stamps dismissTime, which show() checks so the same tap cannot reopen it at once.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisario.photoeditor.activity.CameraActivity;
import com.prisario.photoeditor.activity.SettingActivity;
import com.prisario.photoeditor.myview.rotate.Rotatable;
import com.prisario.photoeditor.myview.textview.SettingSwitch;
import com.prisario.photoeditor.utils.CameraPrefs;

import photo.selfie.beauty.candy.camera.R;

public class MoreView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final CameraActivity mActivity;
    private ImageView mGridLine, mShutterSound;
    private ImageView ivDelay;
    private SettingSwitch mAutoSaveSwitch;
    private SettingSwitch mTouchScreenPhotoSwitch;
    private View view;
    /**
     * Time of the last touch dismissal in ms; it starts at 0, so isShowing() is false until a
     * dismissal happens.
     */
    private long dismissTime;

    public MoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if the view is inflated with any context that is not
        // a CameraActivity.
        this.mActivity = (CameraActivity) context;
    }

    /**
     * Needs the child views bound in show(), because the fields are null before the first
     * inflation. Countdown values other than 0, 3, 5 and 10 leave the timer icon as it was.
     */
    public void initView() {
        switch (CameraPrefs.getInstance().getCountDownTime()) {
            case 0:
                this.ivDelay.setImageResource(R.drawable.vector_timer);
                break;
            case 3:
                this.ivDelay.setImageResource(R.drawable.vector_timer_3);
                break;
            case 5:
                this.ivDelay.setImageResource(R.drawable.vector_timer_5);
                break;
            case 10:
                this.ivDelay.setImageResource(R.drawable.vector_timer_10);
                break;
        }
        mGridLine.setImageResource(CameraPrefs.getInstance().isDisplayGuideLine() ? R.drawable.vector_more_grid_line_on : R.drawable.vector_more_grid_line_off);
        mShutterSound.setImageResource(CameraPrefs.getInstance().isCaptureSound() ? R.drawable.vector_more_shutter_sound_on : R.drawable.vector_more_shutter_sound_off);
        // The auto-save switch shows the inverse of the quick-operate flag, so checked means quick
        // operation is off; onCheckedChanged stores it inverted the same way.
        mAutoSaveSwitch.setChecked(!CameraPrefs.getInstance().isEnableQuickOperatePhoto());
        mTouchScreenPhotoSwitch.setChecked(CameraPrefs.getInstance().isTouchTakeShoot());
        setVisibility(VISIBLE);
    }

    /**
     * True for 300 ms after a touch dismissal, not while the panel is visible. show() returns
     * early in that window, so a call right after a dismissing touch does nothing.
     */
    public boolean isShowing() {
        return System.currentTimeMillis() - dismissTime < 300;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.auto_save) {
            CameraPrefs.getInstance().setEnableQuickOperatePhoto(!isChecked);
        } else if (id == R.id.touch_screen_photo) {
            CameraPrefs.getInstance().setTouchTakeShoot(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_setting) {
            setVisibility(GONE);
            // Request code 2 is the value the activity receives back in onActivityResult for the
            // settings screen.
            mActivity.startActivityForResult(new Intent(mActivity, SettingActivity.class), 2);
        } else if (id == R.id.iv_delay) {
            // Steps the timer 0 → 3 → 5 → 10 → 0, updating the icon and the preference together. A
            // stored 2 joins the cycle at 5, and any other value resets it to 0.
            switch (CameraPrefs.getInstance().getCountDownTime()) {
                case 0:
                    this.ivDelay.setImageResource(R.drawable.vector_timer_3);
                    CameraPrefs.getInstance().setCountDownTime(3);
                    break;
                case 5:
                    this.ivDelay.setImageResource(R.drawable.vector_timer_10);
                    CameraPrefs.getInstance().setCountDownTime(10);
                    break;
                case 3:
                case 2:
                    this.ivDelay.setImageResource(R.drawable.vector_timer_5);
                    CameraPrefs.getInstance().setCountDownTime(5);
                    break;
                case 10:
                default:
                    this.ivDelay.setImageResource(R.drawable.vector_timer);
                    CameraPrefs.getInstance().setCountDownTime(0);
                    break;
            }
        } else if (id == R.id.more_grid_line) {
            // Toggles from the stored value rather than the icon, then pushes the new state to the
            // camera view so the grid overlay follows at once.
            boolean isDisplayGuideLine = !CameraPrefs.getInstance().isDisplayGuideLine();
            CameraPrefs.getInstance().setDisplayGuideLine(isDisplayGuideLine);
            mGridLine.setImageResource(isDisplayGuideLine ? R.drawable.vector_more_grid_line_on : R.drawable.vector_more_grid_line_off);
            mActivity.mCameraView.updateGridEnable();

        } else if (id == R.id.more_shutter_sound) {
            boolean isEnableCaptureSound = !CameraPrefs.getInstance().isCaptureSound();
            CameraPrefs.getInstance().setCaptureSound(isEnableCaptureSound);
            mActivity.mCameraView.enableShutterSound(isEnableCaptureSound);
            mShutterSound.setImageResource(isEnableCaptureSound ? R.drawable.vector_more_shutter_sound_on : R.drawable.vector_more_shutter_sound_off);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        // Only a press below the anchor's top edge, in this view's coordinates, closes the panel.
        // The event is still passed on to View's default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && y > view.getTop() && getVisibility() == VISIBLE) {
            setVisibility(GONE);
            dismissTime = System.currentTimeMillis();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Toggles the panel: hides it if it is visible, otherwise shows it, inflating and wiring the
     * layout on first use only.
     */
    public void show(View view) {
        if (isShowing()) {
            return;
        }
        this.view = view;
        int left = view.getLeft();
        int bottom = view.getBottom();
        if (getVisibility() == GONE) {
            if (getChildCount() > 0) {
                initView();
            } else {
                // After this inflation the frame has children, so later calls skip the wiring and
                // only refresh values through initView().
                inflate(mActivity, R.layout.more_view, this);
                View findViewById = findViewById(R.id.arrow);
                // The arrow is measured with unspecified specs to learn its natural width before
                // it has been laid out.
                findViewById.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById.getLayoutParams();
                layoutParams.topMargin = bottom;
                // Centres the arrow under the anchor: with left 100, anchor width 60 and arrow
                // width 20 the margin is 100 + 30 − 10 = 120. This runs only at first inflation,
                // so later shows keep this arrow position.
                layoutParams.leftMargin = left + (view.getWidth() / 2) - (findViewById.getMeasuredWidth() / 2);
                findViewById.setLayoutParams(layoutParams);
                findViewById(R.id.more_setting).setOnClickListener(this);
                mGridLine = findViewById(R.id.more_grid_line);
                mGridLine.setOnClickListener(this);
                mGridLine = findViewById(R.id.more_grid_line);
                mGridLine.setOnClickListener(this);
                mShutterSound = findViewById(R.id.more_shutter_sound);
                mShutterSound.setOnClickListener(this);
                ivDelay = findViewById(R.id.iv_delay);
                ivDelay.setOnClickListener(this);
                mAutoSaveSwitch = findViewById(R.id.auto_save);
                mAutoSaveSwitch.setOnCheckedChangeListener(this);
                mTouchScreenPhotoSwitch = findViewById(R.id.touch_screen_photo);
                mTouchScreenPhotoSwitch.setOnCheckedChangeListener(this);
                // The content view gets a click listener but matches no branch in onClick. Touches
                // inside the panel are therefore consumed there and never reach this view's
                // onTouchEvent.
                findViewById(R.id.more_content_view).setOnClickListener(this);
                initView();
                // Turns the icons to match the anchor's current rotation, without animation.
                uiRotate((int) view.getRotation(), false);

            }
        } else {
            setVisibility(GONE);
        }
    }


    /**
     * Returns quietly before inflation. Only direct children of the icon layout that implement
     * Rotatable are turned.
     */
    public void uiRotate(int degree, boolean animate) {
        ViewGroup child = findViewById(R.id.icon_btn_layout);
        if (child == null) return;
        for (int i = 0; i < child.getChildCount(); i++) {
            View childAt = child.getChildAt(i);
            if (childAt instanceof Rotatable) {
                ((Rotatable) childAt).uiRotate(degree, animate);
            }
        }
    }
}
