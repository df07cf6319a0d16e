/*
 * Confirmation dialog for leaving a screen, shown as a fragment dialog on a rounded white
 * background. Its options travel in the arguments bundle and are read in onCreateView: one decides
 * whether the ad container is shown, and the other is a draft flag. Confirm calls the
 * ExitCallback's onExit and closes; cancel closes without calling back.
 */
package com.prisario.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.base.activity.BDialog;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;

import app.res.LayoutIds;
import app.res.ViewIds;

public class DialogExit extends BDialog<BaseActivity> implements View.OnClickListener {
    private static final String KEY_NATIVE_AD = "key_native_ad";
    private static final String KEY_DRAFT_OPTION = "key_draft_option";
    private ExitCallback listener;
    private boolean nativeAd;
    private boolean draftOption;

    public static DialogExit create() {
        // No ad area and no draft option.
        return create(false, false);
    }

    public static DialogExit create(boolean draftOption) {
        // Always shows the ad area; only the draft flag varies.
        return create(true, draftOption);
    }

    private static DialogExit create(boolean ad, boolean draftOption) {
        // The options go in the arguments rather than in fields, so they are still there if the
        // framework recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_NATIVE_AD, ad);
        bundle.putBoolean(KEY_DRAFT_OPTION, draftOption);
        DialogExit fragment = new DialogExit();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        // A 14 dp corner radius, converted to pixels for this activity's density.
        return DrawableUtils.createRoundRect(DensityUtils.dp2px(mActivity, 14f), Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            nativeAd = getArguments().getBoolean(KEY_NATIVE_AD);
            draftOption = getArguments().getBoolean(KEY_DRAFT_OPTION);
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.dialogExit, null);
        view.findViewById(ViewIds.exitCancel).setOnClickListener(this);
        view.findViewById(ViewIds.exitConfirm).setOnClickListener(this);
        view.findViewById(ViewIds.nativeAdContainer).setVisibility(nativeAd ? View.VISIBLE : View.GONE);
        return view;
    }


    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        super.resetWindowLayoutParams(layoutParams);
        // Runs after the base params are set, so this vertical offset of minus 32 dp replaces any
        // y value set there.
        layoutParams.y = -DensityUtils.dp2px(mActivity, 32f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.exitCancel) {
            // cancel only closes the dialog
        } else if (v.getId() == ViewIds.exitConfirm) {
            if (listener != null) {
                listener.onExit();
            }
        }
        // Reached for both buttons, so confirm closes after onExit and cancel closes without it.
        dismiss();
    }

    public void setListener(ExitCallback callback) {
        // Held only in this field, not in the arguments, so each new instance needs it set again.
        this.listener = callback;
    }
}
