/*
 * Popup menu offering two adjustment types, size and degree, each with an icon view, a label and a
 * button. The owner calls setText with the current type's label to mark one row as selected.
 * Tapping that row just closes the popup, while tapping the other row calls the listener's
 * onChange and then closes. The popup draws its own white rounded background and is shifted upward
 * from its anchor.
 */
package com.prisario.photoeditor.popup;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePopupWindow;
import com.prisario.photoeditor.myview.PenParamsIconView;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class CutoutAdjustTypePopup extends BasePopupWindow implements View.OnClickListener {
    private PenParamsIconView iconSize, iconDegree;
    private TextView tvSize, tvDegree;
    /**
     * Must be non-null, because onClick calls it without a check when the unselected row is
     * tapped.
     */
    private OnTypeChangeListener onChangeListener;

    public CutoutAdjustTypePopup(BaseActivity activity, OnTypeChangeListener onChangeListener) {
        super(activity);
        this.onChangeListener = onChangeListener;
        setAnimationStyle(R.style.popup_window_menu_anim_style);
        // view and activity come from the base class and are used right after its constructor
        // returns.
        setBackground();
        iconSize = view.findViewById(R.id.icon_size);
        iconDegree = view.findViewById(R.id.icon_degree);
        tvSize = view.findViewById(R.id.tv_size);
        tvDegree = view.findViewById(R.id.tv_degree);
        iconSize.setType(1);
        iconDegree.setType(2);
        view.findViewById(R.id.btn_size).setOnClickListener(this);
        view.findViewById(R.id.btn_degree).setOnClickListener(this);
    }

    private void setBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xffffffff);
        drawable.setCornerRadius(DensityUtils.dp2px(activity, 5));
        view.setBackground(drawable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_cutout_pen_adjust_type;
    }

    @Override
    public void show(View view) {
        // The negative y offset moves the popup up from the usual drop-down position below the
        // anchor.
        showAsDropDown(view, 0, -DensityUtils.dp2px(activity, 140));
    }

    @Override
    public void onClick(View v) {
        // The switch only decides whether the listener fires. A tap on the already selected row
        // closes without a callback, and other ids return without closing. onChange carries no
        // argument, so the listener must determine the new type itself.
        switch (v.getId()) {
            case R.id.btn_size:
                if (iconSize.isSelect()) {
                    dismiss();
                    return;
                }
                break;
            case R.id.btn_degree:
                if (iconDegree.isSelect()) {
                    dismiss();
                    return;
                }
                break;
            default:
                return;
        }
        onChangeListener.onChange();
        dismiss();
    }

    /**
     * Any string that doesn't equal the size string resource selects degree, and a null type
     * throws. The selected label turns this_blue and the other turns opaque black.
     */
    public void setText(String type) {
        if (type.equals(activity.getString(R.string.size))) {
            iconSize.setSelect(true);
            iconDegree.setSelect(false);
            tvSize.setTextColor(ContextCompat.getColor(activity, R.color.this_blue));
            tvDegree.setTextColor(0xFF000000);
        } else {
            iconSize.setSelect(false);
            iconDegree.setSelect(true);
            tvSize.setTextColor(0xFF000000);
            tvDegree.setTextColor(ContextCompat.getColor(activity, R.color.this_blue));
        }
    }

    public interface OnTypeChangeListener {
        void onChange();
    }
}
