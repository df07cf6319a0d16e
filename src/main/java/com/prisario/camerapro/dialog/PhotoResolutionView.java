/*
 * Shows a popup of aspect-ratio buttons under a resolution icon and saves the ratio the user
 * picks, either as the short-video resolution or as a photo size. show() builds the buttons from
 * the current camera's capabilities, marks the stored ratio, places the popup and its arrow under
 * the anchor, and switches the anchor icon to its selected drawable; the dismiss listener switches
 * it back. onClick turns the tapped button into a ratio, stores it through CameraPreferences and
 * reports a resolution and picture-size change to the activity. onClick reuses the camera id,
 * capabilities and feature count that show() reads.
 */
package com.prisario.camerapro.dialog;

import android.graphics.drawable.ColorDrawable;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.camera.CameraPreferences;
import app.camera2.CameraCapabilities;
import app.camera2.CameraController;

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.views.rotate.RotateImageView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import com.prisario.photoeditor.myview.rotate.Rotatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import photo.selfie.beauty.candy.camera.R;

public class PhotoResolutionView implements View.OnClickListener {
    /**
     * The anchor given to show(); both show() and the dismiss listener cast it to RotateImageView.
     */
    private View author;
    private final PopupWindow mPopupWindow;
    private final CameraActivity mActivity;
    private CameraCapabilities cameraCapabilities;
    private String cameraId;
    /**
     * Fixed at construction: true stores a float ratio per camera, false stores a concrete photo
     * size.
     */
    private boolean isShortVideoModule;
    /**
     * Feature count set in show(); it sizes the popup and, when 1, makes onClick skip saving.
     */
    private int size;

    public PhotoResolutionView(CameraActivity activity, boolean isShortVideoModule) {
        this.mActivity = activity;
        this.isShortVideoModule = isShortVideoModule;
        mPopupWindow = new PopupWindow(activity);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the icon swap made in show(): each selected drawable goes back to its
                // plain form, and any other drawable is left as is.
                RotateImageView self = (RotateImageView) author;
                int resId = self.getResId();
                if (resId == R.drawable.vector_resolution1x1_selected) {
                    self.setImageResource(R.drawable.vector_resolution1x1);
                } else if (resId == R.drawable.vector_resolution4x3_selected) {
                    self.setImageResource(R.drawable.vector_resolution4x3);
                } else if (resId == R.drawable.vector_resolution16x9_selected) {
                    self.setImageResource(R.drawable.vector_resolution16x9);
                } else if (resId == R.drawable.vector_resolution_full_selected) {
                    self.setImageResource(R.drawable.vector_resolution_full);
                }
                dismissTime = System.currentTimeMillis();
            }
        });
    }

    private View createContentView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.photo_resolution_view, null);
        cameraCapabilities = CameraController.getInstance().getCapabilities();
        cameraId = CameraController.getInstance().getCameraId();
        AppCompatImageView btn_full_rate = view.findViewById(R.id.full_rate);
        AppCompatImageView btn_16x9_rate = view.findViewById(R.id.rate_16_9);
        AppCompatImageView btn_4x3_rate = view.findViewById(R.id.rate_4_3);
        AppCompatImageView btn_1x1_rate = view.findViewById(R.id.rate_1_1);
        // A button is made visible and clickable only when its capability check returns true for
        // this camera.
        if (cameraCapabilities.isHdr(cameraId)) {
            btn_1x1_rate.setVisibility(View.VISIBLE);
            btn_1x1_rate.setOnClickListener(this);
        }
        if (cameraCapabilities.isPanorama(cameraId)) {
            btn_16x9_rate.setVisibility(View.VISIBLE);
            btn_16x9_rate.setOnClickListener(this);
        }
        if (cameraCapabilities.isNight(cameraId)) {
            btn_4x3_rate.setVisibility(View.VISIBLE);
            btn_4x3_rate.setOnClickListener(this);
        }
        if (cameraCapabilities.isBokeh(cameraId)) {
            btn_full_rate.setVisibility(View.VISIBLE);
            btn_full_rate.setOnClickListener(this);
        }
        // The current ratio is width over height, so a stored 4032x3024 photo size gives 4f/3 and
        // marks the 4:3 button; any ratio not exactly 1, 16:9 or 4:3 marks the full button.
        float rate;
        if (isShortVideoModule) {
            rate = CameraPreferences.getInstance().getShortVideoResolution(cameraId);
        } else {
            Size size = CameraPreferences.getInstance().getPhotoSize(cameraId, false);
            rate = (float) size.getWidth() / size.getHeight();
        }
        if (rate == 1) {
            btn_1x1_rate.setImageResource(R.drawable.vector_resolution1x1_selected);
        } else if (rate == (16f / 9)) {
            btn_16x9_rate.setImageResource(R.drawable.vector_resolution16x9_selected);
        } else if (rate == (4f / 3)) {
            btn_4x3_rate.setImageResource(R.drawable.vector_resolution4x3_selected);
        } else {
            btn_full_rate.setImageResource(R.drawable.vector_resolution_full_selected);
        }
        return view;
    }

    /**
     * Returns false for 200 ms after the last dismissal; dismissTime is 0 until the first one, so
     * the first call returns true.
     */
    public boolean canShow() {
        return System.currentTimeMillis() - dismissTime > 200;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Chooses the horizontal edge that showAtLocation measures x from: start when left is true,
     * end otherwise, always from the top.
     */
    protected int getGravity(boolean left) {
        if (left) {
            return Gravity.START | Gravity.TOP;
        }
        return Gravity.END | Gravity.TOP;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }


    @Override
    public void onClick(View v) {
        // A selected view is ignored and the popup stays open.
        if (v.isSelected()) {
            return;
        }
        mPopupWindow.dismiss();
        // With a feature count of 1 the popup closes without storing anything or notifying the
        // activity.
        if (size == 1) {
            return;
        }
        int id = v.getId();
        // 2 marks the full option; it is the value left when the id is none of the three fixed
        // ratios.
        float rate = 2;
        if (id == R.id.rate_1_1) {
            rate = 1;
        } else if (id == R.id.rate_4_3) {
            rate = 4f / 3;
        } else if (id == R.id.rate_16_9) {
            rate = 16f / 9;
        }
        if (isShortVideoModule) {
            if (rate == 2) {
                // For short video, full becomes screen height over width, about 2.17 for a
                // 1080x2340 screen.
                rate = (float) App.screenHeight / App.screenWidth;
            }
            CameraPreferences.getInstance().setShortVideoResolution(rate, cameraId);
        } else {
            // Collects preview sizes of the chosen ratio: for full, any size wider than 1.8:1, so
            // 2340x1080 qualifies but 1920x1080 (about 1.78) does not; otherwise only sizes whose
            // ratio equals rate exactly.
            ArrayList<Size> list = cameraCapabilities.getPreviewSizes(cameraId);
            ArrayList<Size> fullHdList = new ArrayList<>();
            for (Size picSize : list) {
                float rate0 = (float) picSize.getWidth() / picSize.getHeight();
                if (rate == 2) {
                    if (rate0 > 1.8f) {
                        fullHdList.add(picSize);
                    }
                } else {
                    if (rate0 == rate) {
                        fullHdList.add(picSize);
                    }
                }
            }
            // Sorts by width, largest first, so the widest match is saved: for 4:3, 1440x1080 wins
            // over 640x480.
            Collections.sort(fullHdList, new Comparator<Size>() {
                @Override
                public int compare(Size oString, Size newString) {
                    return newString.getWidth() - oString.getWidth();
                }
            });
            Size size = fullHdList.get(0);
            CameraPreferences.getInstance().savePhotoSize(size.getWidth(), size.getHeight(), cameraId, true);
        }
        // Both flags are set in either mode, so the activity hears of a stored video ratio and a
        // stored photo size alike.
        SettingChangedValues values = new SettingChangedValues();
        values.resolutionChanged = true;
        values.pictureSizeChanged = true;
        mActivity.onSettingChanged(values);
    }

    private long dismissTime;

    public void show(View anchor) {
        this.author = anchor;
        View contentView = createContentView();
        size = cameraCapabilities.getSceneFeatureCount(cameraId);
        // With no scene features the method returns before showing anything; the uiRotate call
        // reaches views only if the popup is already on screen.
        if (size <= 0) {
            uiRotate((int) anchor.getRotation(), false);
            return;
        }
        mPopupWindow.setContentView(contentView);
        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.icon_size);
        // Popup width in pixels: each feature takes one icon plus 8dp, with 16dp added; three
        // features with a 120 px icon, 8dp = 24 px and 16dp = 48 px give 3 * 144 + 48 = 480 px.
        width = size * (width + DensityUtils.dp2px(mActivity, 8)) + DensityUtils.dp2px(mActivity, 16);
        boolean rtl = ScreenUtil.isRtl(mActivity);
        int anchorCenter = (anchor.getLeft() + anchor.getRight()) / 2;
        // The anchor's centre as a distance from the start edge: from the left in LTR, from the
        // right in RTL.
        int showPos = rtl ? App.screenWidth - anchorCenter : anchorCenter;
        // The popup's top is placed 12dp below the parent's height, measured from the top.
        int offset = DensityUtils.dp2px(mActivity, 12);
        View parent = (View) anchor.getParent();
        int parentHeight = parent.getHeight();
        ImageView imageView = (ImageView) contentView.findViewById(R.id.arrow);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Centres the popup on the anchor when half its width fits between the anchor centre and
        // the start edge: in LTR with anchorCenter 600 on a 1080 px screen and width 480, 240 <
        // 600, so x = 1080 - 600 - 240 = 240 from the right and the popup spans 360 to 840.
        if (width / 2 < showPos) {
            // x is measured from the edge the gravity points to
            mPopupWindow.showAtLocation(parent, getGravity(rtl), (rtl ? anchorCenter : App.screenWidth - anchorCenter) - width / 2, parentHeight + offset);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            // Otherwise the popup is pinned to the start edge and the arrow gets a start margin
            // that puts its centre under the anchor centre: showPos 150 with a 40 px arrow gives a
            // margin of 130.
            mPopupWindow.showAtLocation(parent, getGravity(!rtl), 0, parentHeight + offset);
            layoutParams.setMarginStart(showPos - imageView.getDrawable().getIntrinsicWidth() / 2);
        }
        imageView.setLayoutParams(layoutParams);
        // Swaps the anchor to its selected drawable while the popup is open; the dismiss listener
        // reverses this.
        RotateImageView self = (RotateImageView) author;
        int resId = self.getResId();
        if (resId == R.drawable.vector_resolution1x1) {
            self.setImageResource(R.drawable.vector_resolution1x1_selected);
        } else if (resId == R.drawable.vector_resolution4x3) {
            self.setImageResource(R.drawable.vector_resolution4x3_selected);
        } else if (resId == R.drawable.vector_resolution16x9) {
            self.setImageResource(R.drawable.vector_resolution16x9_selected);
        } else if (resId == R.drawable.vector_resolution_full) {
            self.setImageResource(R.drawable.vector_resolution_full_selected);
        }
        // Comes after showAtLocation, so the popup is showing and its Rotatable views take the
        // anchor's rotation without animation.
        uiRotate((int) anchor.getRotation(), false);
    }

    /**
     * Recurses through nested groups but stops at each Rotatable view, which is rotated as a
     * whole; a null group is ignored.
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
