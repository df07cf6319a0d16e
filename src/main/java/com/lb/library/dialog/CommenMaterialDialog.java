/*
 * Builds a Material-style dialog from a DialogParams object and stacks its parts top to bottom in
 * a vertical LinearLayout: title, message, custom view, then a row of buttons aligned to the end
 * edge. The static helpers reuse a dialog found in DIALOG_CACHE under the params' cache key, or
 * construct a new one. DialogParams carries the look and the listeners, and create() fills in
 * working defaults. Builder is a DialogParams subclass that accepts other field names. All three
 * entry points (both helpers and the constructor) run applyBuilderNames() first, so those
 * alternate names are copied onto the fields the view code reads before the cache key is taken or
 * any view is built.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.ViewUtil;

/**
 * Material 风格的对话框
 *
 */
public class CommenMaterialDialog extends CommenBaseDialog {

    /**
     * Returns the dialog without showing it. The key is computed after applyBuilderNames(), so it
     * sees the copied field values. A new dialog is built only when the cache lookup returns null.
     */
    public static CommenBaseDialog createCommenDialog(Activity activity, DialogParams params) {
        params.applyBuilderNames();
        CommenBaseDialog dialog = DIALOG_CACHE.get(params.getCacheKey(activity));
        if (dialog == null) {
            dialog = new CommenMaterialDialog(activity, params);
        }

        return dialog;
    }

    /**
     * 设置对话框的参数，并显示对话框。
     *
     * @param activity 用来显示对话框的Activity
     * @param params   Dialog的参数
     */
    public static void showCommenDialog(Activity activity, DialogParams params) {
        // Nothing is looked up or shown for an activity that is finishing, since its window is
        // going away.
        if (activity.isFinishing())
            return;

        // This is the same mapping-then-lookup order as createCommenDialog, so both helpers
        // compute the key from the same field values.
        params.applyBuilderNames();
        CommenBaseDialog dialog = DIALOG_CACHE.get(params.getCacheKey(activity));
        if (dialog == null) {
            dialog = new CommenMaterialDialog(activity, params);
        }

        // A cached dialog is shown as it is. Here the params only supply the key and, on a miss,
        // the settings for the new dialog.
        dialog.show();
    }

    public CommenMaterialDialog(Context context, DialogParams params) {
        // applyBuilderNames() returns the same params object after mapping. The base constructor
        // therefore receives fields that are already copied.
        super(context, params.applyBuilderNames());
    }

    @Override
    protected View onCreateView(final Context context, DialogBaseParams params) {
        // The cast relies on the constructor, which only accepts DialogParams (Builder included).
        final DialogParams dialogParams = (DialogParams) params;

        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // fill() sets only paddingTop (24dp), so the children supply their own side and bottom
        // spacing as margins.
        layout.setPadding(dialogParams.paddingLeft, dialogParams.paddingTop, dialogParams.paddingRight, dialogParams.paddingBottom);

        // Title
        if (dialogParams.title != null) {
            // Children are added in top-to-bottom order. Each part is skipped when its text or
            // view is null.
            setupTitle(context, dialogParams, layout);
        }

        // Content / Message
        if (dialogParams.message != null) {
            setupMsg(context, dialogParams, layout);
        }

        // Custom View
        if (dialogParams.customView != null) {
            // Prevent crash if the view has a parent
            if (dialogParams.customView.getParent() != null) {
                ((ViewGroup) dialogParams.customView.getParent()).removeView(dialogParams.customView);
            }

            setupCustomView(context, dialogParams, layout);
        }

        // Buttons
        if (dialogParams.negativeText != null
                || dialogParams.positiveText != null
                || dialogParams.neutralText != null) {
            // The row is built when at least one of the three texts is set. Inside it, each button
            // is added only for its own non-null text.
            setupButton(context, dialogParams, layout);
        }
        return layout;
    }

    /**
     * Sizes are passed as raw pixels because fill() stores sp2px results. The title wraps to at
     * most two lines. Its top margin is zero; the space above it comes from the layout's
     * paddingTop.
     */
    public void setupTitle(Context context, DialogParams dialogParams, LinearLayout contentWrapper) {
        TextView titleView = new TextView(context);
        titleView.setTextColor(dialogParams.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogParams.titleSize);
        titleView.setText(dialogParams.title);
        titleView.setMaxLines(2);
        if (dialogParams.titleTypeface != null) {
            titleView.setTypeface(dialogParams.titleTypeface);
        }
        final LinearLayout.LayoutParams lParamsTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParamsTitle.topMargin = 0;
        // 24dp on both sides and 20dp below separate the title from whatever part follows.
        lParamsTitle.leftMargin = lParamsTitle.rightMargin = DensityUtils.dp2px(context, 24);
        lParamsTitle.bottomMargin = DensityUtils.dp2px(context, 20);
        lParamsTitle.gravity = Gravity.START;
        contentWrapper.addView(titleView, lParamsTitle);
    }

    /**
     * The custom view spans the width and takes 24dp side and bottom margins, the same spacing the
     * message text gets.
     */
    private void setupCustomView(Context context, DialogParams dialogParams, LinearLayout contentWrapper) {
        final LinearLayout.LayoutParams lParamsCustomView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lParamsCustomView.topMargin = 0;
        final int margin = DensityUtils.dp2px(context, 24);
        lParamsCustomView.leftMargin = margin;
        lParamsCustomView.rightMargin = margin;
        lParamsCustomView.bottomMargin = margin;
        contentWrapper.addView(dialogParams.customView, lParamsCustomView);
    }

    private void setupMsg(Context context, DialogParams dialogParams, LinearLayout contentWrapper) {
        final TextView contentTextView = new TextView(context);
        contentTextView.setTextColor(dialogParams.messageColor);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogParams.messageSize);
        contentTextView.setText(dialogParams.message);
        contentTextView.setLineSpacing(0, 1.2f);

        final LinearLayout.LayoutParams lParamsContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParamsContent.topMargin = 0;
        final int margin = DensityUtils.dp2px(context, 24);
        lParamsContent.leftMargin = margin;
        lParamsContent.rightMargin = margin;
        lParamsContent.bottomMargin = margin;
        contentWrapper.addView(contentTextView, lParamsContent);
    }

    /**
     * Sizes are converted with the dialog's own context. With a dp-to-px factor of 2, the row is
     * 72px high, each button at least 128px wide, and the padding and margins 16px.
     */
    private void setupButton(final Context context, final DialogParams params, LinearLayout contentWrapper) {
        final int buttonHeight = DensityUtils.dp2px(getContext(), 36);
        final int buttonPadding = DensityUtils.dp2px(getContext(), 8);
        final int margin = DensityUtils.dp2px(getContext(), 8);
        final int buttonMinWidth = DensityUtils.dp2px(getContext(), 64);

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

        // When ScreenUtil.isRtl reports right-to-left, the start-side padding goes on the right;
        // otherwise it goes on the left.
        if (ScreenUtil.isRtl(context)) {
            buttonsLayout.setPadding(0, 0, margin, 0);
        } else {
            buttonsLayout.setPadding(margin, 0, 0, 0);
        }
        // END gravity packs the buttons toward the end edge and centres them vertically in the
        // fixed-height row.
        buttonsLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams lParamsButtonFrame = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
        lParamsButtonFrame.topMargin = lParamsButtonFrame.bottomMargin = margin;
        contentWrapper.addView(buttonsLayout, lParamsButtonFrame);

        // Buttons are added negative, neutral, positive. With END gravity, the positive button
        // therefore sits at the end edge.
        if (params.negativeText != null) {
            TextView negative = new TextView(context);

            negative.setTextColor(params.negativeColor);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            negative.setText(params.negativeText);
            // allCaps is true by default from the DialogParams constructor; toUpperCase uses the
            // default locale.
            negative.setText(params.allCaps ? params.negativeText.toUpperCase() : params.negativeText);
            negative.setSingleLine();
            negative.setGravity(Gravity.CENTER);
            if (params.buttonTypeface != null) {
                negative.setTypeface(params.buttonTypeface);
            }
            negative.setPadding(buttonPadding, 0, buttonPadding, 0);
            negative.setMinWidth(buttonMinWidth);

            ViewUtil.setBackground(negative, params.negativeBackground);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the click is handed to it as BUTTON_NEGATIVE, and the
                    // dialog stays open unless the listener dismisses it. Without a listener, the
                    // click only dismisses.
                    if (params.negativeListener != null) {
                        params.negativeListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        CommenMaterialDialog.this.dismiss();
                    }
                }
            });

            LinearLayout.LayoutParams lParamsNegative = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // setMarginEnd puts 8dp between this button and the next one on its end side.
            lParamsNegative.setMarginEnd(margin);
            buttonsLayout.addView(negative, lParamsNegative);
        }

        // The neutral button is built like the negative one, and its listener receives
        // BUTTON_NEUTRAL.
        if (params.neutralText != null) {
            TextView neutral = new TextView(context);
            neutral.setTextColor(params.neutralColor);
            neutral.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            neutral.setText(params.allCaps ? params.neutralText.toUpperCase() : params.neutralText);
            neutral.setSingleLine();
            if (params.buttonTypeface != null) {
                neutral.setTypeface(params.buttonTypeface);
            }
            neutral.setPadding(buttonPadding, 0, buttonPadding, 0);
            neutral.setMinWidth(buttonMinWidth);
            neutral.setGravity(Gravity.CENTER);

            ViewUtil.setBackground(neutral, params.neutralBackground);
            neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (params.neutralListener != null) {
                        params.neutralListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_NEUTRAL);
                    } else {
                        CommenMaterialDialog.this.dismiss();
                    }
                }
            });

            LinearLayout.LayoutParams lParamsNeutral = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lParamsNeutral.rightMargin = margin;
            buttonsLayout.addView(neutral, lParamsNeutral);
        }

        // The positive button is added last, after any negative and neutral buttons. Its listener
        // receives BUTTON_POSITIVE, and with no listener a click dismisses.
        if (params.positiveText != null) {
            TextView positive = new TextView(context);
            positive.setTextColor(params.positiveColor);
            positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            positive.setText(params.positiveText);
            positive.setSingleLine();
            if (params.buttonTypeface != null) {
                positive.setTypeface(params.buttonTypeface);
            }
            positive.setText(params.allCaps ? params.positiveText.toUpperCase() : params.positiveText);
            positive.setPadding(buttonPadding, 0, buttonPadding, 0);
            positive.setGravity(Gravity.CENTER);
            positive.setMinWidth(buttonMinWidth);

            ViewUtil.setBackground(positive, params.positiveBackground);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (params.positiveListener != null) {
                        params.positiveListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        CommenMaterialDialog.this.dismiss();
                    }
                }
            });

            LinearLayout.LayoutParams lParamsPositive = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lParamsPositive.setMarginEnd(margin);
            buttonsLayout.addView(positive, lParamsPositive);
        }
    }

    /**
     * Dialog的参数
     *
     */
    public static class DialogParams extends DialogBaseParams {

        public String title;  //标题
        public String message; //内容消息
        public int messageColor;//内容消息字体颜色
        public String positiveText; // 肯定按钮文本
        public String neutralText; //中立按钮文本
        public View customView; //自定义显示内容视图
        public int positiveColor; // 肯定按钮颜色
        public int neutralColor; //中立按钮颜色
        public Drawable positiveBackground; // 背景
        public Drawable neutralBackground;
        public Drawable negativeBackground;

        public String negativeText; //否定按钮文本
        public int negativeColor; // 否定按钮颜色
        public int titleColor; //标题字体颜色

        /**
         * Sizes are in pixels, since fill() stores sp2px results, and the view code applies them
         * with COMPLEX_UNIT_PX.
         */
        public int titleSize; // 标题字体大小
        public float messageSize; //内容消息字体大小
        public float buttonTextSize; // 按钮文本的字体大小

        public Typeface titleTypeface; // 标题字体
        public Typeface buttonTypeface; // 按钮文本的字体样式

        /**
         * A null listener makes its button only dismiss the dialog.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnClickListener negativeListener;

        /**
         * The background and buttons under the names builder-style callers use. When set they
         * replace background, positiveText, negativeText and positiveListener as the dialog is
         * built.
         */
        public Drawable backgroundDrawable;
        public String positiveButtonText;
        public String negativeButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;

        /**
         * allCaps defaults to true, so button labels are upper-cased unless a caller clears it.
         */
        public DialogParams() {
            super();
            this.allCaps = true;
        }

        /**
         * A bare constructor leaves sizes and colors at zero; create() routes through fill() to
         * get usable defaults.
         */
        public static DialogParams create(Context context) {
            return fill(new DialogParams(), context);
        }

        /**
         * The method is generic so Builder.create can reuse these defaults and still get a Builder
         * back. Every assignment is unconditional and overwrites earlier values. Title and buttons
         * share the sans-serif-medium typeface, and all three buttons share one background style
         * and one text color.
         */
        static <T extends DialogParams> T fill(T params, Context context) {
            params.paddingTop = DensityUtils.dp2px(context, 24);
            params.windowWidth = -10;
            params.windowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            params.background = new ColorDrawable(0xFFFFFFFF);
            params.cancelable = true;
            params.titleSize = DensityUtils.sp2px(context, 20);
            params.messageSize = DensityUtils.sp2px(context, 16);
            params.buttonTextSize = DensityUtils.sp2px(context, 14);
            params.buttonTypeface = params.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            params.canceledOnTouchOutside = true;
            params.dimAmount = 0.35f;

            params.messageColor = 0xFF666666;

            params.negativeBackground = ColorUtils.createBackground(Color.TRANSPARENT, 0x1A1A9EF1);
            params.negativeColor = 0xFF1A9EF1;

            params.neutralBackground = ColorUtils.createBackground(Color.TRANSPARENT, 0x1A1A9EF1);
            params.neutralColor = 0xFF1A9EF1;

            params.positiveBackground = ColorUtils.createBackground(Color.TRANSPARENT, 0x1A1A9EF1);
            params.positiveColor = 0xFF1A9EF1;
            params.titleColor = 0xFF000000;
            return params;
        }

        /**
         * Copies the fields set under their builder names onto the ones the dialog reads. Running
         * it again changes nothing.
         */
        DialogParams applyBuilderNames() {
            // Only non-null builder fields override. A null builder-name field keeps whatever the
            // plain field already held.
            if (backgroundDrawable != null) {
                background = backgroundDrawable;
            }
            if (positiveButtonText != null) {
                positiveText = positiveButtonText;
            }
            if (negativeButtonText != null) {
                negativeText = negativeButtonText;
            }
            if (positiveButtonListener != null) {
                positiveListener = positiveButtonListener;
            }
            return this;
        }

        /**
         * Mixes the base hash with message, messageColor, the three texts, the custom view, the
         * button and title colors, and the title, using multiplier 31. Null fields contribute 0.
         * Listeners, backgrounds, sizes and typefaces are left out, so params that differ only in
         * those hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + ((message == null) ? 0 : message.hashCode());
            result = prime * result + messageColor;
            result = prime * result + ((negativeText == null) ? 0 : negativeText.hashCode());
            result = prime * result + ((neutralText == null) ? 0 : neutralText.hashCode());
            result = prime * result + ((customView == null) ? 0 : customView.hashCode());
            result = prime * result + negativeColor;
            result = prime * result + neutralColor;
            result = prime * result + ((positiveText == null) ? 0 : positiveText.hashCode());
            result = prime * result + positiveColor;
            result = prime * result + ((title == null) ? 0 : title.hashCode());
            result = prime * result + titleColor;
            return result;
        }
    }

    /**
     * The dialog's params under the field names of the builder-style callers; it is shown like any
     * DialogParams. Fields left at 0 or null keep the values of create().
     */
    public static class Builder extends DialogParams {

        /**
         * Each field maps onto a DialogParams field in applyBuilderNames(). Zero, null or
         * non-positive values keep the existing field, except cancelOnTouchOutside, which is
         * always copied.
         */
        public View contentView;
        public int backgroundColor;
        public float messageTextSize;
        public boolean cancelOnTouchOutside;
        public int positiveButtonTextColor;
        public int negativeButtonTextColor;
        public int neutralButtonTextColor;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        public Drawable neutralButtonBackground;

        /**
         * The default canceledOnTouchOutside (true) is copied into cancelOnTouchOutside because
         * applyBuilderNames() always writes that field back. A plain new Builder() would turn
         * outside-touch cancel off.
         */
        public static Builder create(Context context) {
            Builder builder = fill(new Builder(), context);
            builder.cancelOnTouchOutside = builder.canceledOnTouchOutside;
            return builder;
        }

        @Override
        DialogParams applyBuilderNames() {
            // The base mapping runs first, so values set here win over it. For example, a nonzero
            // backgroundColor replaces a backgroundDrawable.
            super.applyBuilderNames();
            if (contentView != null) {
                customView = contentView;
            }
            // Zero means unset, so a color value of 0 cannot be requested through this field.
            if (backgroundColor != 0) {
                background = new ColorDrawable(backgroundColor);
            }
            // Only positive sizes count, and the value is taken as pixels like messageSize.
            if (messageTextSize > 0) {
                messageSize = messageTextSize;
            }
            // This copy is unconditional: whatever cancelOnTouchOutside holds, including false,
            // becomes the dialog's setting.
            canceledOnTouchOutside = cancelOnTouchOutside;
            if (positiveButtonTextColor != 0) {
                positiveColor = positiveButtonTextColor;
            }
            if (negativeButtonTextColor != 0) {
                negativeColor = negativeButtonTextColor;
            }
            if (neutralButtonTextColor != 0) {
                neutralColor = neutralButtonTextColor;
            }
            if (positiveButtonBackground != null) {
                positiveBackground = positiveButtonBackground;
            }
            if (negativeButtonBackground != null) {
                negativeBackground = negativeButtonBackground;
            }
            if (neutralButtonBackground != null) {
                neutralBackground = neutralButtonBackground;
            }
            return this;
        }
    }
}
