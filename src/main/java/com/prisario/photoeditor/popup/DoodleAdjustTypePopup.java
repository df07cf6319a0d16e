/*
 * A small popup lets the user switch a doodle adjustment between size and opacity, each shown as
 * an icon button with a label. The owner calls setText with the current mode's label so that one
 * option is marked selected. Tapping the option already selected only closes the popup. Tapping
 * the other option calls OnChangeListener.onChange and then closes it. The callback takes no
 * argument, so the owner must track which mode is now active.
 */
package com.prisario.photoeditor.popup;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.base.BasePopup;
import com.prisario.photoeditor.myview.PenParamsIconView;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;
import app.res.StyleIds;

public class DoodleAdjustTypePopup extends BasePopup implements View.OnClickListener {
    /**
     * Called with no null check when the unselected option is tapped, so the constructor must
     * receive a non-null listener.
     */
    private OnChangeListener onChangeListener;
    private PenParamsIconView iconSize;
    private PenParamsIconView iconOpacity;
    private TextView tvSize;
    private TextView tvOpacity;

    public DoodleAdjustTypePopup(AppCompatActivity activity, OnChangeListener onChangeListener) {
        super(activity);
        this.onChangeListener = onChangeListener;
        setAnimationStyle(StyleIds.popupAnimation);
        // rootView is used right after the superclass constructor, so the base class must have
        // built it by this point.
        setBackground();
        iconSize = rootView.findViewById(ResourceIds2.iconSize);
        iconOpacity = rootView.findViewById(ResourceIds2.iconOpacity);
        tvSize = rootView.findViewById(ResourceIds2.tvSize);
        tvOpacity = rootView.findViewById(ResourceIds2.tvOpacity);

        iconSize.setType(1);
        iconOpacity.setType(0);

        rootView.findViewById(ResourceIds2.btnSize).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.btnOpacity).setOnClickListener(this);
    }

    private void setBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xffffffff);
        // White fill with 5 dp corners, converted to pixels for the screen density.
        drawable.setCornerRadius(DensityUtils.dp2px(activity, 5));
        rootView.setBackground(drawable);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.doodleAdjustType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the option that is already selected changes nothing, so the popup closes
        // without notifying.
        if (id == ResourceIds2.btnSize) {
            if (iconSize.isSelect()) {
                dismiss();
                return;
            }
        } else if (id == ResourceIds2.btnOpacity) {
            if (iconOpacity.isSelect()) {
                dismiss();
                return;
            }
        } else {
            // Clicks from any other view return without dismissing and without notifying.
            return;
        }
        onChangeListener.onChange();
        dismiss();
    }

    /**
     * The text is compared with the localized size label. Any other string, not only the opacity
     * label, selects opacity, and a null argument throws.
     */
    public void setText(String sizeLabel) {
        if (sizeLabel.equals(activity.getString(StringRes.sizeLabel))) {
            iconSize.setSelect(true);
            iconOpacity.setSelect(false);
            tvSize.setTextColor(ContextCompat.getColor(activity, ColorRes.colorSelected));
            tvOpacity.setTextColor(Color.BLACK);
        } else {
            iconSize.setSelect(false);
            iconOpacity.setSelect(true);
            tvSize.setTextColor(Color.BLACK);
            tvOpacity.setTextColor(ContextCompat.getColor(activity, ColorRes.colorSelected));
        }
    }

    @Override
    public void show(View v) {
        // Anchored below v, then lifted by 120 dp, so the popup sits over or above the anchor
        // rather than under it.
        showAsDropDown(v, 0, -DensityUtils.dp2px(activity, 120f));
    }

    /**
     * Fires only when the selection moves to the other option.
     */
    public interface OnChangeListener {
        void onChange();
    }
}
