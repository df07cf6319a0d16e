/*
 * Shows a modal dialog with the policy description, a clickable link inside it, and agree and
 * disagree buttons. A static field tracks one dialog at a time. showDialog dismisses the tracked
 * dialog before creating and showing a new one, and onDismiss clears the field when the tracked
 * dialog closes. Either button dismisses the dialog, stores the choice through PrivacyPolicyStore,
 * and calls onAccepted or onRefused. show sizes the window to a fraction of the screen width each
 * time the dialog appears.
 */
package com.prisario.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtil;

public class PrivacyPolicyDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private PrivacyPolicyListener mPrivacyPolicyListener;
    /**
     * Holds the dialog most recently opened by showDialog, or null once it has been dismissed.
     */
    private static PrivacyPolicyDialog sPrivacyPolicyDialog;

    public PrivacyPolicyDialog(Context context, PrivacyPolicyListener listener) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.mPrivacyPolicyListener = listener;

        View view = LayoutInflater.from(context).inflate(LayoutRes.privacyDialog, null);
        TextView textView = view.findViewById(ViewIdRes.privacyDescription);
        textView.setText(getDescription());
        // LinkMovementMethod routes taps on the text to clickable spans, such as the one built in
        // getDescription.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        View agreeView = view.findViewById(ViewIdRes.privacyAgree);
        agreeView.setOnClickListener(this);
        ViewUtil.setBackground(agreeView, DrawableUtils.createPressedDrawable(0, 0x1a000000));

        View disagreeView = view.findViewById(ViewIdRes.privacyDisagree);
        disagreeView.setOnClickListener(this);
        ViewUtil.setBackground(disagreeView, DrawableUtils.createPressedDrawable(0, 0x1a000000));

        // The back key and outside touches cannot close it, so it normally closes through the
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
        setOnDismissListener(this);
    }

    public static void dismissAll() {
        if (sPrivacyPolicyDialog != null) {
            // If dismiss throws, the exception is printed and swallowed, and the assignment below
            // is skipped.
            try {
                sPrivacyPolicyDialog.dismiss();
                sPrivacyPolicyDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private CharSequence getDescription() {
        String description = getContext().getString(StringRes.privacyDescription);
        SpannableString spannableString = new SpannableString(description);
        PrivacyClickSpan span = new PrivacyClickSpan(0xff009688);
        span.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                PrivacyPolicyParams info = null;
                if (mPrivacyPolicyListener != null) {
                    info = mPrivacyPolicyListener.getParams();
                }
                // Without a listener, or when the listener returns null params, a default object
                // with a fixed policy URL is used.
                if (info == null) {
                    info = new PrivacyPolicyParams().setUrl("https://policy.example/privacy.txt");
                }
                PrivacyPolicyActivity.open(getContext(), info);
            }
        });
        String targetText = getContext().getString(StringRes.privacyPolicyLink);
        // The span goes on the last occurrence of the link text in the description. If the text
        // does not occur, index is -1 and setSpan throws. When the dialog is built through
        // showDialog, that exception lands in its catch block, which calls onRefused.
        int index = description.lastIndexOf(targetText);
        spannableString.setSpan(span, index, index + targetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    public static void showDialog(Context context, PrivacyPolicyListener listener) {
        // A null context does nothing and calls no listener method.
        if (context != null) {
            try {
                // Any dialog still tracked is dismissed first, so a second call replaces the first
                // dialog.
                dismissAll();
                sPrivacyPolicyDialog = new PrivacyPolicyDialog(context, listener);
                sPrivacyPolicyDialog.show();
            } catch (Exception e) {
                // If building or showing fails, the user is treated as refusing.
                e.printStackTrace();
                if (listener != null) {
                    listener.onRefused();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the static reference, if it still points at this dialog, whichever path closed it.
        if (sPrivacyPolicyDialog == this) {
            sPrivacyPolicyDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses the tracked dialog, normally this one, before the choice is recorded and the
        // listener is told.
        dismissAll();
        if (v.getId() == ViewIdRes.privacyAgree) {
            // 同意
            PrivacyPolicyStore.setPolicyAccepted(getContext(), true);
            if (mPrivacyPolicyListener != null) {
                mPrivacyPolicyListener.onAccepted();
            }
        } else if (v.getId() == ViewIdRes.privacyDisagree) {
            // 不同意
            PrivacyPolicyStore.setPolicyAccepted(getContext(), false);
            if (mPrivacyPolicyListener != null) {
                mPrivacyPolicyListener.onRefused();
            }
        }
    }


    private int getDialogWidth() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int widthPix = dm.widthPixels;
        // This is integer division of pixels by densityDpi, so the result is a whole number. For
        // example, 1080 px at 420 dpi gives 2, which takes the first branch with a portrait scale
        // of 0.9, for a width of 972 px.
        float widthDp = widthPix / dm.densityDpi;
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float scale;
        // Wider screens get a smaller fraction, and within each band landscape gets a smaller
        // fraction than portrait.
        if (widthDp <= 2f) {
            if (isLandscape) {
                scale = 0.7f;
            } else {
                scale = 0.9f;
            }
        } else if (widthDp <= 2.25f) {
            if (isLandscape) {
                scale = 0.68f;
            } else {
                scale = 0.88f;
            }
        } else if (widthDp <= 3.75f) {
            if (isLandscape) {
                scale = 0.62f;
            } else {
                scale = 0.8f;
            }
        } else if (widthDp <= 4.8f) {
            if (isLandscape) {
                scale = 0.6f;
            } else {
                scale = 0.7f;
            }
        } else {
            if (isLandscape) {
                scale = 0.5f;
            } else {
                scale = 0.6f;
            }
        }
        return (int) (widthPix * scale);
    }

    private void setupWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        // A white rounded background replaces the theme's window background.
        window.setBackgroundDrawable(DrawableUtils.createRoundRect(DensityUtils.dp2px(getContext(), 2), 0xffffffff));
    }

    @Override
    public void show() {
        // The window is sized after super.show and again on every show, so the width matches the
        // current screen and orientation.
        super.show();
        if (getWindow() != null) {
            setupWindow(getWindow());
        }
    }
}
