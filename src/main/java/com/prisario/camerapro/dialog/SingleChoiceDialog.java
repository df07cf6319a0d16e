/*
 * Base for the settings choice dialogs. Subclasses fill items, checkedItem and listener in their
 * constructors and then call show(). show() builds the radio list with a Cancel button, routes
 * taps to the subclass onClick, caps tall lists and sets the button bar direction from the app
 * locale.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.photoeditor.app.App;
import com.lb.library.DensityUtils;

import java.util.Locale;

import localization.LocaleHelper;
import photo.selfie.beauty.candy.camera.R;
import skin.ThemeManager;

public abstract class SingleChoiceDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    protected CharSequence[] items;
    protected int checkedItem;
    protected OnValueSelectedListener listener;

    public SingleChoiceDialog(Context context) {
        super(context, ThemeManager.getInstance().getTheme().isDarkTheme() ? R.style.SettingDialogThemeNight : R.style.SettingDialogTheme);
    }

    @Override
    public AlertDialog show() {
        // items and checkedItem are read here, so they must be set before show() is called.
        this.setNegativeButton(R.string.cancel, null).setSingleChoiceItems(items, checkedItem, this);
        AlertDialog dialog = super.show();
        ListView listView = dialog.getListView();
        // This is the number of 48dp rows that fit in 64% of the screen height. For a 2000 px
        // screen at 3x density that is 1280 / 144 = 8, so a list of 9 or more rows is fixed at
        // 1280 px and scrolls.
        int maxCount = (int) (0.64 * App.screenHeight / DensityUtils.dp2px(getContext(), 48));
        if (items.length > maxCount) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = (int) (0.64 * App.screenHeight);
            listView.setLayoutParams(layoutParams);
        }
        try {
            Locale locale = LocaleHelper.getLocale();
            ViewGroup ll = (ViewGroup) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getParent();
            ll.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(locale));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
}
