/*
 * Text sticker menu where four buttons switch a non-swipeable pager among bubble, font, color and
 * style pages that all act on the given StickerView. A button press shows the panel, moves the
 * pager to that button's page and highlights the button; hiding clears the highlight. Back also
 * drops the sticker being handled before hiding. The refresh and useFontEntity methods forward to
 * the matching page so other code can update the pages without touching the pager.
 */
package com.prisario.photoeditor.ui.sticker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.ui.sticker.adapter.StickerViewPagerAdapter;
import com.prisario.photoeditor.ui.sticker.pager.TextBubblePagerItem;
import com.prisario.photoeditor.ui.sticker.pager.TextColorPagerItem;
import com.prisario.photoeditor.ui.sticker.pager.TextFontPagerItem;
import com.prisario.photoeditor.ui.sticker.pager.TextStylePagerItem;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

public class StickerTextMenuView extends BaseStickerMenuView implements View.OnClickListener {

    private NoScrollViewPager viewPager;
    private View mView;

    /**
     * The highlighted tab button, read by setSelectBtnState to clear the old highlight.
     */
    private View mCurrentSelectBtn;
    private ImageView mStyleBtn;
    private ImageView mFontBtn;
    private ImageView mBubbleBtn;
    private ImageView mColorBtn;

    private StickerView mStickerView;


    private TextBubblePagerItem textBubblePagerItem;
    private TextFontPagerItem textFontPagerItem;
    private TextColorPagerItem textColorPagerItem;
    private TextStylePagerItem textStylePagerItem;

    /**
     * Insertion order fixes the page indices 0 to 3 that onClick uses for bubble, font, color and
     * style.
     */
    private List<BasePager> pagerItemList;

    public StickerTextMenuView(AppCompatActivity activity, StickerView mStickerView) {
        super(activity);
        this.mStickerView = mStickerView;

        mView = activity.getLayoutInflater().inflate(LayoutIds.sticker_text_menu_layout, null);
        // Consuming every touch stops it from reaching the views under the panel.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mView.findViewById(ResourceIds2.sticker_text_menu_edit).setOnClickListener(this);
        mView.findViewById(ResourceIds2.sticker_menu_back1).setOnClickListener(this);

        mBubbleBtn = mView.findViewById(ResourceIds2.sticker_text_menu_bubble);
        mFontBtn = mView.findViewById(ResourceIds2.sticker_text_menu_font);
        mColorBtn = mView.findViewById(ResourceIds2.sticker_text_menu_color);
        mStyleBtn = mView.findViewById(ResourceIds2.sticker_text_menu_style);

        mBubbleBtn.setOnClickListener(this);
        mFontBtn.setOnClickListener(this);
        mColorBtn.setOnClickListener(this);
        mStyleBtn.setOnClickListener(this);

        viewPager =  mView.findViewById(ResourceIds2.sticker_text_menu_vp);
        // With swiping off, pages change only through the four buttons.
        viewPager.setScrollable(false);
        pagerItemList = new ArrayList<>();
        textBubblePagerItem = new TextBubblePagerItem(mActivity, this, mStickerView, true);
        textFontPagerItem = new TextFontPagerItem(mActivity, this, mStickerView, true);
        textColorPagerItem = new TextColorPagerItem(mActivity, this, mStickerView, true);
        textStylePagerItem = new TextStylePagerItem(mActivity, mStickerView, true);

        pagerItemList.add(textBubblePagerItem);
        pagerItemList.add(textFontPagerItem);
        pagerItemList.add(textColorPagerItem);
        pagerItemList.add(textStylePagerItem);

        StickerViewPagerAdapter stickerViewPagerAdapter =
                new StickerViewPagerAdapter(mActivity, mStickerView, pagerItemList);
        viewPager.setAdapter(stickerViewPagerAdapter);
    }

    /**
     * A null argument only clears the highlight; mCurrentSelectBtn keeps the old, now unselected
     * button, which a later call simply unselects again.
     */
    private void setSelectBtnState(View selectedBtn) {
        if (mCurrentSelectBtn != null) {
            mCurrentSelectBtn.setSelected(false);
        }
        if (selectedBtn != null) {
            mCurrentSelectBtn = selectedBtn;
            mCurrentSelectBtn.setSelected(true);
        }
    }

    @Override
    public void hide(boolean animate) {
        super.hide(animate);
        // Runs even when super.hide returned early because the menu was already hidden.
        setSelectBtnState(null);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == ResourceIds2.sticker_text_menu_edit) {
            // Opens the host activity's text edit layout; other activity types do nothing.
            if (mActivity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) mActivity).showEditLayout();
            } else if (mActivity instanceof CollageActivity) {
                ((CollageActivity) mActivity).showEditLayout();
            } else if (mActivity instanceof FreestyleActivity) {
                ((FreestyleActivity) mActivity).showEditLayout();
            } else if (mActivity instanceof TemplateActivity) {
                ((TemplateActivity) mActivity).showEditLayout();
            }
        } else if (vId == ResourceIds2.sticker_text_menu_bubble) {
            // The inherited one-argument show slides the frame to margin 0 and does nothing if it
            // is already fully shown; mView is not re-added.
            show(false);
            viewPager.setCurrentItem(0, false);
            setSelectBtnState(mBubbleBtn);
        } else if (vId == ResourceIds2.sticker_text_menu_font) {
            show(false);
            viewPager.setCurrentItem(1, false);
            setSelectBtnState(mFontBtn);
        } else if (vId == ResourceIds2.sticker_text_menu_color) {
            show(false);
            viewPager.setCurrentItem(2, false);
            setSelectBtnState(mColorBtn);
        } else if (vId == ResourceIds2.sticker_text_menu_style) {
            show(false);
            viewPager.setCurrentItem(3, false);
            setSelectBtnState(mStyleBtn);
        } else if (vId == ResourceIds2.sticker_menu_back1) {
            // Clears the handled sticker and redraws the view before the panel slides away.
            mStickerView.setHandlingSticker(null);
            mStickerView.invalidate();
            hide(true);
        }
    }

    public void refreshBackgroundData() {
        // Refreshes the color page, the same call refreshColorData makes.
        textColorPagerItem.refreshData();
    }

    public void refreshColorData() {
        textColorPagerItem.refreshData();
    }

    public void refreshData() {
        // Refreshes all four pages, in pager order.
        textBubblePagerItem.refreshData();
        textFontPagerItem.refreshData();
        textColorPagerItem.refreshData();
        textStylePagerItem.refreshData();
    }

    public void refreshFontData() {
        textFontPagerItem.refreshData();
    }

    public void refreshStyleData() {
        textStylePagerItem.refreshData();
    }

    /**
     * ViewGroup.addView throws if mView already has a parent, so toFront true fits the first
     * showing and false the later ones.
     */
    public void show(boolean showAnimate, boolean toFront) {
        super.show(showAnimate);
        if (toFront) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
    }

    public void useFontEntity(FontEntity fontEntity) {
        // Passes the font to the font page, which applies it.
        textFontPagerItem.useFontEntity(fontEntity);
    }
}
