/*
 * Builds a popup of text rows from a subclass's item list and shows it as a drop-down under an
 * anchor view. show asks getItems for the rows and makes one TextView per item, tagged with that
 * item. Each click closes the window and then calls the host. The host both supplies the lists and
 * receives the clicks, so a click can lead straight to another menu anchored at the clicked row.
 */
package common.app.gallery.base.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * A gallery popup menu: a list of {@link PopupItem} rows shown at an anchor view. Each
 * subclass takes its rows from one of the host's item getters; a click closes the menu and is
 * passed to the host with the clicked row's view (tagged with its item) as the anchor for a
 * submenu.
 */
public abstract class PopupMenu {

    /**
     * The host of gallery menus: handles clicks and supplies the rows of each menu. Hosts
     * return null for menus they do not have.
     */
    public interface MenuItemClickListener {
        void onMenuItemClick(PopupItem item, View view);

        List<PopupItem> getMainPopupItem();

        List<PopupItem> getTopMorePopupItem();

        List<PopupItem> getFirstSubPopupItem();

        List<PopupItem> getSecondSubPopupItem();

        List<PopupItem> getThirdSubPopupItem();

        List<PopupItem> getTopSubPopupItem();
    }

    protected final Activity mActivity;
    protected final MenuItemClickListener mListener;

    public PopupMenu(Activity activity, MenuItemClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /** The rows to show at the anchor; null or empty shows nothing. */
    protected abstract List<PopupItem> getItems(View anchor);

    public void show(View anchor) {
        List<PopupItem> items = getItems(anchor);
        // Null or empty rows return before any window is made, which is how a host hides a menu it
        // does not have.
        if (items == null || items.isEmpty()) return;
        float density = mActivity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(mActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Made before the rows so that each click listener can capture it and dismiss it.
        final PopupWindow window = new PopupWindow(mActivity);
        for (final PopupItem item : items) {
            final TextView row = new TextView(mActivity);
            // The submenu marker is joined only to the resource title, so a row with plain text
            // never shows it.
            row.setText(item.getText() != null ? item.getText() : mActivity.getString(item.getTitleRes())
                    + (item.isSubMenu() ? "  \u203A" : ""));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.DKGRAY);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are given in dp and turned into pixels; at density 3 the 48 dp minimum height
            // is 144 px.
            row.setMinHeight((int) (48 * density));
            row.setPadding((int) (16 * density), 0, (int) (24 * density), 0);
            row.setTypeface(null, item.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
            row.setSelected(item.isChecked());
            row.setEnabled(item.isEnabled());
            row.setAlpha(item.isEnabled() ? 1f : 0.4f);
            // The tag lets a submenu opened from this row see which item it came from.
            row.setTag(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes before the host is called, so the host acts with this menu
                    // already gone.
                    window.dismiss();
                    mListener.onMenuItemClick(item, row);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The scroll view keeps a long list within the screen.
        ScrollView scroll = new ScrollView(mActivity);
        scroll.addView(list);
        window.setContentView(scroll);
        window.setWidth((int) (200 * density));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setElevation(8 * density);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }
}
