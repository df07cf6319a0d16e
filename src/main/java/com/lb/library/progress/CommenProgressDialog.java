/*
 * A progress dialog built in code. showProgressDialog looks up the params' cache key and reuses a
 * dialog already showing for the same activity and params, or creates a new one. onCreateView lays
 * out a 40dp spinner beside an optional message, using the padding, colour and size from Params.
 * Params.create supplies the defaults, and Params.hashCode adds the message so that different
 * messages get different keys.
 */
package com.lb.library.progress;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.dialog.CommenBaseDialog;
import com.lb.library.dialog.DialogBaseParams;

/**
 * A waiting dialog: a spinner and a message. It is closed with dismiss() or
 * CommenBaseDialog.dismissAll().
 */
public class CommenProgressDialog extends CommenBaseDialog {

    /**
     * Shows the dialog unless one with the same params is already showing on this activity.
     */
    public static void showProgressDialog(Activity activity, Params params) {
        if (activity.isFinishing()) {
            return;
        }
        // Without a tag, the key includes the activity's identity and the params' hash, so equal
        // untagged params on the same activity find the same dialog.
        CommenBaseDialog dialog = DIALOG_CACHE.get(params.getCacheKey(activity));
        if (dialog == null) {
            dialog = new CommenProgressDialog(activity, params);
        }
        // A cached dialog is shown again and stored under the same key rather than a second dialog
        // being created.
        dialog.show();
    }

    public CommenProgressDialog(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected View onCreateView(Context context, DialogBaseParams params) {
        // The cast holds because the only constructor takes Params.
        Params progressParams = (Params) params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);

        int size = DensityUtils.dp2px(context, 40);
        layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));

        // With a null message, only the spinner is shown.
        if (progressParams.message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(progressParams.message);
            messageView.setTextColor(progressParams.messageColor);
            // messageSize is already in pixels, converted from sp in create, so it is applied with
            // COMPLEX_UNIT_PX.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressParams.messageSize);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lParams.setMarginStart(DensityUtils.dp2px(context, 16));
            layout.addView(messageView, lParams);
        }
        return layout;
    }

    /**
     * The waiting dialog's params.
     */
    public static class Params extends DialogBaseParams {
        public String message;
        public int messageColor;
        public float messageSize;

        /**
         * A white rounded box sized to its content, dimmed behind, cancelable.
         */
        public static Params create(Context context) {
            Params params = new Params();
            params.paddingLeft = params.paddingRight = DensityUtils.dp2px(context, 24);
            params.paddingTop = params.paddingBottom = DensityUtils.dp2px(context, 20);
            params.windowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
            params.windowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(DensityUtils.dp2px(context, 4));
            params.background = background;
            params.cancelable = true;
            params.canceledOnTouchOutside = false;
            // The window behind is dimmed by 0.35 on the 0 to 1 dim scale.
            params.dimAmount = 0.35f;
            params.messageColor = 0xFF666666;
            params.messageSize = DensityUtils.sp2px(context, 16);
            return params;
        }

        @Override
        public int hashCode() {
            // Adds the message to the base hash, so params that differ only in message give
            // different cache keys and two separate dialogs. messageColor and messageSize do not
            // take part.
            return 31 * super.hashCode() + ((message == null) ? 0 : message.hashCode());
        }
    }
}
