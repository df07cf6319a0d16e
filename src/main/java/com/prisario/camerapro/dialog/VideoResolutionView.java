/*
 * Shows a popup under a resolution icon with one button for each resolution class the current
 * camera reports, and highlights the saved size. show() records the anchor, builds the content,
 * places the popup and its arrow, and swaps the anchor icon to its selected variant. Dismissing
 * swaps the icon back and stamps dismissTime for canShow(). Tapping a button saves that size for
 * the camera id captured while building the content and tells the activity the resolution changed.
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

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.entity.SettingChangedValues;
import com.prisario.camerapro.views.rotate.RotateImageView;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import java.util.List;

import app.camera2.CameraCapabilities;
import app.camera2.CameraController;
import photo.selfie.beauty.candy.camera.R;
import app.camera.CameraPreferences;
import com.prisario.photoeditor.myview.rotate.Rotatable;

public class VideoResolutionView implements View.OnClickListener {

    private final PopupWindow mPopupWindow;
    private final CameraActivity mActivity;
    /**
     * Anchor icon passed to show(); both the dismiss listener and content creation read it, so
     * show() must run first.
     */
    private View author;
    /**
     * Time of the last dismissal in ms; it stays 0 until the first one.
     */
    private long dismissTime;
    private boolean isTimeLapse;
    /**
     * Sizes read for the last built content; their count also sets the popup width.
     */
    private List<Size> videoSizes;
    private String cameraId;

    public VideoResolutionView(CameraActivity activity, boolean isTimeLapse) {
        this.mActivity = activity;
        this.isTimeLapse = isTimeLapse;
        mPopupWindow = new PopupWindow(activity);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Maps each selected icon back to its normal one; any other icon is left
                // unchanged.
                RotateImageView imageView = (RotateImageView) author;
                int resId = imageView.getResId();
                if (resId == R.drawable.vector_resolution_4k_selected)
                    imageView.setImageResource(R.drawable.vector_resolution_4k);
                else if (resId == R.drawable.vector_resolution_1080p_selected)
                    imageView.setImageResource(R.drawable.vector_resolution_1080_p);
                else if (resId == R.drawable.vector_resolution_720p_selected)
                    imageView.setImageResource(R.drawable.vector_resolution_720p);
                else if (resId == R.drawable.vector_resolution_480p_selected)
                    imageView.setImageResource(R.drawable.vector_resolution_480p);
                else if (resId == R.drawable.vector_resolution_vga_selected)
                    imageView.setImageResource(R.drawable.vector_resolution_vga);
                // Recorded so canShow() refuses to reopen within 200 ms of this dismissal.
                dismissTime = System.currentTimeMillis();
            }
        });
    }

    private View createContentView() {
        View root = LayoutInflater.from(mActivity).inflate(R.layout.video_resolution_view, null);
        ImageView arrowView = root.findViewById(R.id.arrow);
        int arrowSize = arrowView.getDrawable().getIntrinsicWidth();
        int[] arrLocation = new int[2];
        author.getLocationOnScreen(arrLocation);
        // Lines the arrow centre up with the anchor centre on screen. For example, an anchor at x
        // 900 with width 120 and a 24 px arrow gives 900 + 60 - 12 = 948.
        int leftMargin = arrLocation[0] + author.getWidth() / 2 - arrowSize / 2;
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        arrowParams.leftMargin = leftMargin;
        arrowView.setLayoutParams(arrowParams);

        CameraCapabilities capabilities = CameraController.getInstance().getCapabilities();
        cameraId = CameraController.getInstance().getCameraId();
        AppCompatImageView maxVideoView1 = root.findViewById(R.id.resolution_4k);
        AppCompatImageView maxVideoView2 = root.findViewById(R.id.resolution_1080p);
        AppCompatImageView maxVideoView3 = root.findViewById(R.id.resolution_720p);
        AppCompatImageView maxVideoView4 = root.findViewById(R.id.resolution_480p);
        AppCompatImageView maxVideoView5 = root.findViewById(R.id.resolution_vga);
        Size cacheSize = CameraPreferences.getInstance().getVideoSize(cameraId);
        // Time-lapse reads the camera's video sizes; other modes read its picture sizes for the
        // same camera id.
        if (isTimeLapse) {
            videoSizes = capabilities.getVideoSizes(cameraId);
            // fall back to the first supported size when the saved one is not available
            if (!videoSizes.contains(cacheSize)) {
                cacheSize = videoSizes.get(0);
            }
        } else
            videoSizes = capabilities.getPictureSizes(cameraId);
        // Each size is bucketed by height: above 1088 is 4K, 1080 or 1088 is 1080p, 720 is 720p,
        // 640x480 is VGA, and other 480-high sizes are 480p. Any other height gets no button. When
        // several sizes share a bucket, the last one becomes the button's tag, while any of them
        // that matches the saved size highlights it.
        for (Size size : videoSizes) {
            if (size.getHeight() > 1088) {
                maxVideoView1.setVisibility(View.VISIBLE);
                maxVideoView1.setOnClickListener(this);
                maxVideoView1.setTag(size);
                if (cacheSize.getWidth() == size.getWidth() && cacheSize.getHeight() == size.getHeight())
                    maxVideoView1.setImageResource(R.drawable.vector_resolution_4k_selected);
            } else if (size.getHeight() == 1080 || size.getHeight() == 1088) {
                maxVideoView2.setVisibility(View.VISIBLE);
                maxVideoView2.setOnClickListener(this);
                maxVideoView2.setTag(size);
                if (cacheSize.getWidth() == size.getWidth() && cacheSize.getHeight() == size.getHeight())
                    maxVideoView2.setImageResource(R.drawable.vector_resolution_1080p_selected);
            } else if (size.getHeight() == 720) {
                maxVideoView3.setVisibility(View.VISIBLE);
                maxVideoView3.setOnClickListener(this);
                maxVideoView3.setTag(size);
                if (cacheSize.getWidth() == size.getWidth() && cacheSize.getHeight() == size.getHeight())
                    maxVideoView3.setImageResource(R.drawable.vector_resolution_720p_selected);
            } else if (size.getHeight() == 480 && size.getWidth() == 640) {
                maxVideoView5.setVisibility(View.VISIBLE);
                maxVideoView5.setOnClickListener(this);
                maxVideoView5.setTag(size);
                if (cacheSize.getWidth() == size.getWidth() && cacheSize.getHeight() == size.getHeight())
                    maxVideoView5.setImageResource(R.drawable.vector_resolution_vga_selected);
            } else if (size.getHeight() == 480) {
                maxVideoView4.setVisibility(View.VISIBLE);
                maxVideoView4.setOnClickListener(this);
                maxVideoView4.setTag(size);
                if (cacheSize.getWidth() == size.getWidth() && cacheSize.getHeight() == size.getHeight())
                    maxVideoView4.setImageResource(R.drawable.vector_resolution_480p_selected);
            }
        }
        return root;
    }

    public boolean canShow() {
        // True only when more than 200 ms have passed since the last dismissal; before any
        // dismissal dismissTime is 0, so it is true.
        return System.currentTimeMillis() - dismissTime > 200;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * With showAtLocation, the x offset is measured from the edge this gravity names.
     */
    protected int getGravity(boolean isRtl) {
        if (isRtl)
            return Gravity.START | Gravity.TOP;
        else
            return Gravity.END | Gravity.TOP;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        // A view in the selected state is ignored and the popup stays open.
        if (v.isSelected())
            return;
        mPopupWindow.dismiss();
        Size size = (Size) v.getTag();
        // The tag was set in createContentView to the size for that button's bucket.
        CameraPreferences.getInstance().setVideoSize(size.getWidth(), size.getHeight(), cameraId);
        SettingChangedValues values = new SettingChangedValues();
        values.resolutionChanged = true;
        mActivity.onSettingChanged(values);
    }

    public void show(View author) {
        this.author = author;
        View contentView = createContentView();
        int itemCount = videoSizes.size();
        if (itemCount > 0) {
            mPopupWindow.setContentView(contentView);
            // The width counts every size in the list, not just the visible buttons: each takes
            // icon_size plus 8dp, and 16dp of padding is added once.
            int width = (mActivity.getResources().getDimensionPixelSize(R.dimen.icon_size) + DensityUtils.dp2px(mActivity, 8)) * itemCount + DensityUtils.dp2px(mActivity, 16);

            boolean rtl = ScreenUtil.isRtl(mActivity);
            // Anchor centre within its parent, measured from the start edge; in RTL it is mirrored
            // against the screen width.
            int leftSpace = (author.getLeft() + author.getRight()) / 2;
            if (rtl)
                leftSpace = App.screenWidth - leftSpace;

            int verticalMargin = DensityUtils.dp2px(mActivity, 12);
            View topLayout = (View) author.getParent();
            // y is measured from the top: the height of the anchor's parent plus 12dp.
            int y = topLayout.getHeight() + verticalMargin;
            ImageView arrowView = contentView.findViewById(R.id.arrow);
            LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
            // center the popup under the anchor when there is room, otherwise pin it to the edge and move the arrow
            if (width / 2 < leftSpace) {
                // With a 1080 px screen, leftSpace 540 and width 400, this gives 1080 - 540 - 200
                // = 340 from the end edge, so the popup spans 340 to 740 and is centred at 540.
                int x = App.screenWidth - leftSpace - width / 2;
                mPopupWindow.showAtLocation(topLayout, getGravity(rtl), x, y);
                arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                // The popup is pinned at offset 0 from the start edge, and the arrow is pushed in
                // to the anchor centre; leftSpace 100 and a 24 px arrow give a margin of 88.
                int x = leftSpace - arrowView.getDrawable().getIntrinsicWidth() / 2;
                mPopupWindow.showAtLocation(topLayout, getGravity(!rtl), 0, y);
                arrowParams.setMarginStart(x);
            }
            arrowView.setLayoutParams(arrowParams);

            // Switches the anchor to the selected variant of its icon; the dismiss listener
            // reverses this.
            RotateImageView imageView = (RotateImageView) this.author;
            int resId = imageView.getResId();
            if (resId == R.drawable.vector_resolution_4k)
                imageView.setImageResource(R.drawable.vector_resolution_4k_selected);
            else if (resId == R.drawable.vector_resolution_1080_p)
                imageView.setImageResource(R.drawable.vector_resolution_1080p_selected);
            else if (resId == R.drawable.vector_resolution_720p)
                imageView.setImageResource(R.drawable.vector_resolution_720p_selected);
            else if (resId == R.drawable.vector_resolution_480p)
                imageView.setImageResource(R.drawable.vector_resolution_480p_selected);
            else if (resId == R.drawable.vector_resolution_vga)
                imageView.setImageResource(R.drawable.vector_resolution_vga_selected);
        }
        // Turns the popup content to the anchor's current rotation without animation; uiRotate
        // does nothing when the popup is not showing.
        uiRotate((int) author.getRotation(), false);
    }

    /**
     * Depth-first walk that rotates every Rotatable child without descending into it; other
     * ViewGroups are searched recursively.
     */
    public void traversalViewGroup(ViewGroup layout, int orientation, boolean animation) {
        if (layout == null) {
            return;
        }
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Rotatable) {
                ((Rotatable) child).uiRotate(orientation, animation);
                continue;
            }
            if (child instanceof ViewGroup) {
                traversalViewGroup((ViewGroup) child, orientation, animation);
            }
        }
    }

    public void uiRotate(int degree, boolean animation) {
        if (mPopupWindow.isShowing())
            traversalViewGroup((ViewGroup) mPopupWindow.getContentView(), degree, animation);
    }
}
