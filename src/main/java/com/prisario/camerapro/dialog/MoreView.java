/*
 * Shows a full-width popup of mode buttons over the camera screen and switches the activity to the
 * mode whose button is tapped. show() inflates fresh content each time, places it over the
 * anchor's parent and turns its Rotatable views to the activity's UI rotation. A button click
 * calls CameraActivity.startModule and closes the popup. Closing records the time for canShow and,
 * when the static isCoverCollage flag is set, clears it and reports a collage change to the
 * activity.
 */
package com.prisario.camerapro.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.module.ModuleType;

import com.prisario.photoeditor.myview.rotate.Rotatable;

import photo.selfie.beauty.candy.camera.R;

public class MoreView implements View.OnClickListener {

    private PopupWindow mPopupWindow;

    /**
     * Static, so one value is shared by every MoreView; the dismiss listener reads and clears it.
     */
    public static boolean isCoverCollage;
    private CameraActivity mActivity;

    public MoreView(CameraActivity activity) {
        this.mActivity = activity;
        mPopupWindow = new PopupWindow(activity);
        // A transparent background together with outside touch lets a tap outside the popup
        // dismiss it; the popup does not take focus, so the activity window keeps key input.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setClippingEnabled(false);
        // Width is the stored screen width and clipping is off, so the popup can span the whole
        // screen width.
        mPopupWindow.setWidth(App.screenWidth);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isCoverCollage) {
                    isCoverCollage = false;
                    SettingChangedValues values = new SettingChangedValues();
                    values.collageChanged = true;
                    mActivity.onSettingChanged(values);
                }
                // Recorded on every dismissal, including ones caused by outside touches.
                dismissTime = System.currentTimeMillis();
            }
        });
    }

    private View createContentView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.camerapro_more_view, null);
        view.findViewById(R.id.btn_panorama).setOnClickListener(this);
        view.findViewById(R.id.btn_pro_mode).setOnClickListener(this);
        view.findViewById(R.id.btn_beauty).setOnClickListener(this);
        view.findViewById(R.id.btn_night).setOnClickListener(this);
        view.findViewById(R.id.btn_time_lapse).setOnClickListener(this);
        view.findViewById(R.id.btn_short_video).setOnClickListener(this);
        return view;
    }

    /**
     * False for 200 ms after the last dismissal; dismissTime starts at 0, so it is true before the
     * first show.
     */
    public boolean canShow() {
        return System.currentTimeMillis() - dismissTime > 200;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    private long clickTime;
    @Override
    public void onClick(View v) {
        // Clicks within 400 ms of the previous accepted click are dropped, so a quick double tap
        // starts one module; clickTime starts at 0, so the first click passes.
        if (System.currentTimeMillis() - clickTime < 400) {
            return;
        }
        clickTime = System.currentTimeMillis();
        int id = v.getId();
        if (R.id.btn_pro_mode == id) {
            mActivity.startModule(ModuleType.PRO);
        } else if (R.id.btn_panorama == id) {
            mActivity.startModule(ModuleType.PANORAMA);
        } else if (R.id.btn_beauty == id) {
            mActivity.startModule(ModuleType.BEAUTY);
        } else if (R.id.btn_night == id) {
            mActivity.startModule(ModuleType.NIGHT);
        } else if(R.id.btn_time_lapse == id) {
            mActivity.startModule(ModuleType.TIME_LAPSE);
        } else if(R.id.btn_short_video == id) {
            mActivity.startModule(ModuleType.SHORT_VIDEO);
        }
        // Reached for every accepted click, even from a view whose id matches no branch.
        dismiss();
    }

    private long dismissTime;

    public void show(View anchor) {
        View contentView = createContentView();
        mPopupWindow.setContentView(contentView);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        View parent = (View) anchor.getParent();
        // The content's top padding grows by the parent's top padding, and the negative y offset
        // of the parent's height puts the popup's top at the parent's top instead of below it.
        contentView.setPadding(0, contentView.getPaddingTop() + parent.getPaddingTop(), 0, contentView.getPaddingBottom());
        mPopupWindow.showAsDropDown(parent, 0, -((View) anchor.getParent()).getHeight());
        // Must follow showAsDropDown, since uiRotate does nothing while the popup is not showing.
        uiRotate(mActivity.getUiRotation(), false);
    }

    /**
     * Depth-first walk: a Rotatable view is rotated and its own children are not visited, other
     * ViewGroups are searched further, and a null group is ignored.
     */
    public void traversalViewGroup(ViewGroup viewGroup, int rotation, boolean anim) {
        if (viewGroup == null) {
            return;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof Rotatable) {
                ((Rotatable) v).uiRotate(rotation, anim);
            } else if (v instanceof ViewGroup) {
                traversalViewGroup((ViewGroup) v, rotation, anim);
            }
        }
    }

    public void uiRotate(int rotation, boolean anim) {
        if (mPopupWindow.isShowing()) {
            traversalViewGroup((ViewGroup) mPopupWindow.getContentView(), rotation, anim);
        }
    }
}
