/*
 * Hosts one swappable child page inside a FrameLayout that serves as this item's content view.
 * Edit state, back handling, popup menus, the operation title view and menu clicks are all
 * forwarded to whichever child is current. Callers switch pages with replaceChildPageItem, and
 * detaching this item also detaches the current child.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import common.app.gallery.base.popup.PopupItem;

import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;

import java.util.List;

public class ContentPageItem extends BaseCustomPagerItem {
    private final ViewGroup mParent;
    /**
     * The page currently shown inside mParent; it stays null until the first replaceChildPageItem
     * call.
     */
    private BaseCustomPagerItem mChildItem;

    public ContentPageItem(BaseGalleryActivity baseActivity) {
        super(baseActivity);
        mParent = new FrameLayout(baseActivity);
        mContentView = mParent;
    }

    /**
     * Detaches the previous child before attaching the new one, so only one child's view sits in
     * the frame at a time. Passing the item that is already current detaches and then reattaches
     * it. childItem must not be null, because attachToParent is called on it directly.
     */
    public void replaceChildPageItem(BaseCustomPagerItem childItem) {
        if (mChildItem != null) {
            mChildItem.detachFromParent();
        }
        mChildItem = childItem;
        mChildItem.attachToParent(mParent);
    }

    @Override
    public void detachFromParent() {
        if (mChildItem != null) {
            mChildItem.detachFromParent();
        }
        super.detachFromParent();
    }

    @Override
    public boolean isInEdit() {
        return mChildItem != null && mChildItem.isInEdit();
    }

    @Override
    public boolean onBackPressed() {
        if (mChildItem != null)
            return mChildItem.onBackPressed();
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * These delegates, unlike isInEdit and onBackPressed, expect a child to have been set through
     * replaceChildPageItem first.
     */
    @Override
    public List<PopupItem> getMainPopupItem() {
        return mChildItem.getMainPopupItem();
    }

    @Override
    public List<PopupItem> getFirstSubPopupItem() {
        return mChildItem.getFirstSubPopupItem();
    }

    @Override
    public List<PopupItem> getSecondSubPopupItem() {
        return mChildItem.getSecondSubPopupItem();
    }

    @Override
    public List<PopupItem> getThirdSubPopupItem() {
        return mChildItem.getThirdSubPopupItem();
    }

    @Override
    public List<PopupItem> getTopSubPopupItem() {
        return mChildItem.getTopSubPopupItem();
    }

    @Override
    public List<PopupItem> getTopMorePopupItem() {
        return mChildItem.getTopMorePopupItem();
    }

    @Override
    public View getOperationTitleView() {
        return mChildItem.getOperationTitleView();
    }

    @Override
    public void onMenuItemClick(PopupItem item, View view) {
        mChildItem.onMenuItemClick(item, view);
    }
}
