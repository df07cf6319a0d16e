/*
 * Builds a Material-style list dialog. onCreateView stacks an optional title, a ListView and a row
 * of negative and positive buttons in a vertical LinearLayout, and the static helpers reuse a
 * dialog found in DIALOG_CACHE under the params' key or construct a new one. When no adapter is
 * supplied, setupListView installs a ListItemAdapter. That adapter inflates rows, keeps a
 * ListItemHolder as each row's tag, styles a row once when it is created, and rebinds text and
 * selection on every getView call. Apart from allCaps and selectedIndex, the params carry no
 * defaults, so the caller sets sizes and colors.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.lb.library.ColorUtils;
import com.lb.library.DensityUtils;
import app.res.ViewIds;
import res.Layouts;
import com.lb.library.ScreenUtil;
import com.lb.library.ViewUtil;

import java.util.List;

/**
 * 列表Material风格的对话框
 *
 */
public class CommenMaterialListDialog extends CommenBaseDialog {

    /**
     * No field mapping runs before the lookup here. A new dialog is built only on a cache miss and
     * is returned unshown.
     */
    public static CommenBaseDialog createCommenListDialog(Activity activity, ListDialogParams params) {
        CommenBaseDialog dialog = DIALOG_CACHE.get(params.getCacheKey(activity));
        if (dialog == null)
            dialog = new CommenMaterialListDialog(activity, params);

        return dialog;
    }

    /**
     *
     * 设置对话框的参数，并显示对话框。
     *
     */
    public static void showCommenListDialog(Activity activity, ListDialogParams params) {
        // Nothing is shown for an activity that is finishing.
        if (activity.isFinishing())
            return;

        CommenBaseDialog dialog = DIALOG_CACHE.get(params.getCacheKey(activity));
        if (dialog == null) {
            dialog = new CommenMaterialListDialog(activity, params);
        }

        dialog.show();
    }

    public CommenMaterialListDialog(Context context, ListDialogParams params) {
        super(context, params);
    }

    @Override
    protected View onCreateView(Context context, DialogBaseParams params) {
        // The cast relies on the constructor, which only accepts ListDialogParams.
        ListDialogParams material = (ListDialogParams) params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(material.paddingLeft, material.paddingTop, material.paddingRight, material.paddingBottom);
        // Title
        if (material.title != null) {
            setupTitle(context, material, layout);
        }

        // Items
        if (material.items != null || material.adapter != null) {
            // The list is built when either items or an adapter is present; a supplied adapter is
            // used even when items is null.
            setupListView(context, material, layout);
        }

        // Buttons
        if (material.positiveText != null || material.negativeText != null) {
            // Only the positive and negative texts are checked, because this dialog has no neutral
            // button.
            setupButton(context, material, layout);
        }
        return layout;
    }

    public void setupTitle(Context context, ListDialogParams dialogParams, LinearLayout contentWrapper) {
        TextView titleView = new TextView(context);
        titleView.setTextColor(dialogParams.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogParams.titleSize);
        titleView.setText(dialogParams.title);
        titleView.setMaxLines(2);
        if (dialogParams.titleTypeface != null) {
            titleView.setTypeface(dialogParams.titleTypeface);
        }

        final LinearLayout.LayoutParams lParamsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This title has its own 24dp top margin and a 12dp gap to the list below it.
        lParamsTitle.topMargin = DensityUtils.dp2px(context, 24);
        lParamsTitle.leftMargin = lParamsTitle.rightMargin = DensityUtils.dp2px(context, 24);
        lParamsTitle.bottomMargin = DensityUtils.dp2px(context, 12);
        lParamsTitle.gravity = Gravity.START;
        contentWrapper.addView(titleView, lParamsTitle);
    }

    /**
     * Builds the same row as the plain dialog: fixed buttonHeight, 8dp margins, start-side padding
     * chosen by ScreenUtil.isRtl, and END gravity. Negative is added before positive, so positive
     * sits at the end edge.
     */
    private void setupButton(Context context, final ListDialogParams params, LinearLayout contentWrapper) {
        final int buttonHeight = DensityUtils.dp2px(getContext(), 36);
        final int buttonPadding = DensityUtils.dp2px(getContext(), 8);
        final int margin = DensityUtils.dp2px(getContext(), 8);
        final int buttonMinWidth = DensityUtils.dp2px(getContext(), 64);

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams lParamsButtonFrame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);

        if (ScreenUtil.isRtl(context)) {
            buttonsLayout.setPadding(0, 0, margin, 0);
        } else {
            buttonsLayout.setPadding(margin, 0, 0, 0);
        }
        buttonsLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        lParamsButtonFrame.topMargin = lParamsButtonFrame.bottomMargin = margin;
        contentWrapper.addView(buttonsLayout, lParamsButtonFrame);

        if (params.negativeText != null) {
            TextView negative = new TextView(context);
            negative.setTextColor(params.negativeColor);
            negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            negative.setText(params.negativeText);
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
                    // With a listener, the listener decides whether the dialog closes. Without
                    // one, a click just dismisses.
                    if (params.negativeListener != null) {
                        params.negativeListener.onClick(CommenMaterialListDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        CommenMaterialListDialog.this.dismiss();
                    }
                }
            });

            LinearLayout.LayoutParams lParamsNegative = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lParamsNegative.setMarginEnd(margin);
            buttonsLayout.addView(negative, lParamsNegative);
        }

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
                        params.positiveListener.onClick(CommenMaterialListDialog.this, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        CommenMaterialListDialog.this.dismiss();
                    }
                }
            });

            LinearLayout.LayoutParams lParamsPositive = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lParamsPositive.setMarginEnd(margin);
            buttonsLayout.addView(positive, lParamsPositive);
        }
    }

    /**
     * The default adapter is written back into params.adapter, so later builds from the same
     * params reuse it. Height is estimated from the first row and capped relative to the screen.
     */
    private void setupListView(Context context, ListDialogParams params, LinearLayout contentWrapper) {
        ListView listView = new ListView(context);

        // A dividerColor of 0 means no divider; any other value draws a 1px line of that color.
        if (params.dividerColor == 0) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        } else {
            listView.setDivider(new ColorDrawable(params.dividerColor));
            listView.setDividerHeight(1);
        }
        // Adapter assurance
        if (params.adapter == null) {
            // Use default list item adapter
            params.adapter = new ListItemAdapter(context, params);
        }

        // Set the adapter and listeners
        listView.setAdapter(params.adapter);
        // A fully transparent selector and a zero cache color hint mean ListView draws no
        // highlight of its own over the rows.
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        // Either listener may be null, in which case ListView has no click or long-click handling.
        listView.setOnItemClickListener(params.itemClickListener);
        listView.setOnItemLongClickListener(params.itemLongClickListener);
        // Set the selection
        if (params.selectedIndex >= 0 && params.selectedIndex < params.adapter.getCount()) {
            // Reached only for an index in 0..count-1. The default -1, or an out-of-range value,
            // leaves the list at its top.
            listView.setSelection(params.selectedIndex);
        }
        // Decide ListView height since it's a wrap content parent
        int itemHeight = 0;
        if (params.adapter.getCount() > 0) {
            // Only row 0 is measured: getView is called with no convertView, and measure(0, 0)
            // passes UNSPECIFIED specs so the row reports its natural height. Every row is assumed
            // to be that tall.
            View listItem0 = params.adapter.getView(0, null, null);
            listItem0.measure(0, 0);
            itemHeight = listItem0.getMeasuredHeight();
        }
        // An empty adapter has no row to measure, so its rows count as zero height.
        final int expectedItemCount = Math.max(1, params.adapter.getCount());
        // Example: 10 rows of 144px give 1440px.
        int listViewHeight = itemHeight * expectedItemCount;
        // The cap is two thirds of the screen height, or half on a tablet (2/4). On a 1920px phone
        // screen it is 3840 / 3 = 1280px.
        int maxListViewHeight = (ScreenUtil.getScreenHeight(getContext()) * 2) / (ScreenUtil.isTablet(getContext()) ? 4 : 3);
        // Under the cap the list wraps its content; at or above the cap its height is fixed and
        // the list scrolls. So 1440px becomes 1280px, while 5 rows (720px) stay WRAP_CONTENT.
        listViewHeight = listViewHeight < maxListViewHeight ? LinearLayout.LayoutParams.WRAP_CONTENT : maxListViewHeight;

        final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                listViewHeight);
        // 8dp above and below and no side margins, so rows span the full width inside the dialog's
        // padding.
        lParams.topMargin = DensityUtils.dp2px(context, 8);
        lParams.leftMargin = 0;
        lParams.rightMargin = 0;
        lParams.bottomMargin = lParams.topMargin;
        contentWrapper.addView(listView, lParams);
    }

    /**
     * Finds the three row views once by id, so recycled rows skip the lookups. The title's
     * single-line mode is fixed from params when the holder is made.
     */
    public static class ListItemHolder {
        private final View root;
        private final ImageView icon;
        private final ImageView rightIcon;
        private final TextView title;

        public ListItemHolder(View root, ListDialogParams params) {
            this.root = root;
            this.icon = (ImageView) root.findViewById(ViewIds.leftIcon);
            this.rightIcon = (ImageView) root.findViewById(ViewIds.rightIcon);
            this.title = (TextView) root.findViewById(ViewIds.textView);
            this.title.setSingleLine(params.singleLineText);
        }

        public View getRoot() {
            return root;
        }

        public ImageView getIcon() {
            return icon;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * The default adapter over params.items. It reads params at each call, so items and
     * selectedIndex are taken live.
     */
    public static class ListItemAdapter extends BaseAdapter {
        protected ListDialogParams params;
        protected final Context context;
        protected int highlightColor;

        public ListItemAdapter(Context context, ListDialogParams params) {
            this.context = context;
            this.params = params;

            // The highlight base is the first nonzero of themeColor, positiveColor, negativeColor
            // and titleColor, falling back to opaque black.
            int color = params.themeColor != 0 ? params.themeColor
                    : (params.positiveColor != 0 ? params.positiveColor
                    : (params.negativeColor != 0 ? params.negativeColor : params.titleColor != 0 ? params.titleColor : 0xFF000000));
            // Keeps that color's RGB but sets alpha to 26 of 255 (about 10%). For example, a
            // themeColor of 0xFF336699 becomes 0x1A336699.
            this.highlightColor = Color.argb(26, Color.red(color), Color.green(color), Color
                    .blue(color));
        }

        /**
         * Runs on every getView call, for fresh and recycled rows alike, so text and selection
         * follow the current position. The row at selectedIndex gets the selected state on its
         * icon, right icon and title.
         */
        protected void bindView(ListItemHolder item, int position) {
            final boolean selected = position == params.selectedIndex;
            item.getIcon().setSelected(selected);
            item.getRightIcon().setSelected(selected);
            item.getTitle().setSelected(selected);
            item.getTitle().setText(getItem(position));
        }

        /**
         * Called only when a row view is first inflated. Later changes to icon, colors or sizes in
         * params do not reach rows that already exist. stateColor goes into the row's background.
         */
        protected void styleView(ListItemHolder item, int stateColor) {
            if (params.iconResId != 0) {
                ImageView target;
                // iconPosition 0 uses the left slot and any other value the right slot. The slot
                // not chosen is left as the layout inflates it.
                if (params.iconPosition == 0)
                    target = item.getIcon();
                else
                    target = item.getRightIcon();
                // The idle tint is itemTextColor with alpha 153 of 255 (60%), paired with
                // themeColor in the state list.
                int iconIdleColor = androidx.core.graphics.ColorUtils.setAlphaComponent(params.itemTextColor, 153);
                target.setImageResource(params.iconResId);
                ImageViewCompat.setImageTintList(target, ColorUtils.createColorStateList(iconIdleColor, params.themeColor));
                target.setVisibility(View.VISIBLE);
            }
            // A zero or negative itemMinHeight keeps the row's own minimum height.
            if (params.itemMinHeight > 0) {
                item.getRoot().setMinimumHeight(params.itemMinHeight);
            }
            item.getTitle().setTextColor(ColorUtils.createColorStateList(params.itemTextColor, params.themeColor));
            // itemTextSize is applied as pixels and is 0 unless the caller sets it.
            item.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);

            ViewUtil.setBackground(item.getRoot(), ColorUtils.createBackground(Color.TRANSPARENT, stateColor));
        }

        @Override
        public int getCount() {
            // A null items list yields an empty list.
            return params.items != null ? params.items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // Reads items directly. ListView only asks for positions below getCount, which is 0
            // when items is null.
            return params.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemHolder item;
            // A new row is inflated, styled once and tagged with its holder. A recycled row reuses
            // both its holder and its styling, and only bindView runs again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(Layouts.itemLayout, null);
                item = new ListItemHolder(convertView, params);
                styleView(item, highlightColor);
                convertView.setTag(item);
            } else {
                item = (ListItemHolder) convertView.getTag();
            }
            bindView(item, position);

            return convertView;
        }
    }

    /**
     * Dialog的参数
     */
    public static class ListDialogParams extends DialogBaseParams {
        /**
         * Read by the default adapter. Together with adapter, it also decides whether the list is
         * built at all.
         */
        public List<String> items; //选择项数据
        public String title;  //标题
        public String positiveText; // 肯定按钮文本
        public String negativeText; //否定按钮文本

        /**
         * Used as the selected-state color for row text and icons and, when nonzero, as the base
         * of the row highlight.
         */
        public int themeColor; //主题色

        public int titleColor; //标题字体颜色
        public int positiveColor; // 肯定按钮颜色
        public Drawable positiveBackground; // 背景
        public int negativeColor; // 否定按钮颜色


        public Drawable negativeBackground; // 否定按钮背景

        public int titleSize; // 标题字体大小
        public float buttonTextSize; // 按钮文本的字体大小
        public int itemTextColor; // 列表项字体颜色
        public int itemTextSize; // 列表项字体大小
        public int itemMinHeight; // 列表项最小高度

        public Typeface titleTypeface; // 标题字体
        public Typeface buttonTypeface; // 按钮文本的字体样式
        /**
         * Applied to each row's title when its holder is created.
         */
        public boolean singleLineText;  //列表项字体为一行
        public int iconResId; // 列表项图标资源Id
        /**
         * 0 selects the left icon slot; any other value selects the right one.
         */
        public int iconPosition; //图标显示位置

        /**
         * -1 means no row is shown as selected or scrolled to.
         */
        public int selectedIndex = -1; // 行的选择
        /**
         * 0 hides dividers; any other color draws 1px lines.
         */
        public int dividerColor;  //分隔线颜色

        public AdapterView.OnItemClickListener itemClickListener;  //列表项点击事件监听
        public AdapterView.OnItemLongClickListener itemLongClickListener;//列表项长按事件监听
        /**
         * If left null, setupListView fills it with a ListItemAdapter and keeps it here.
         */
        public BaseAdapter adapter;//适配器

        /**
         * A null listener makes its button only dismiss the dialog.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        /**
         * Only allCaps is set here. Unlike the plain dialog's params, there is no create()
         * supplying sizes or colors.
         */
        public ListDialogParams() {
            super();
            this.allCaps = true;
        }
    }
}
