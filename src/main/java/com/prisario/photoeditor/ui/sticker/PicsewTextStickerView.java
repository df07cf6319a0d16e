/*
 * Builds the text sticker panel for PicsewActivity, inflating a button row and a four-page pager
 * whose pages edit the sticker handled by the StickerView. Tab buttons fully reveal the panel,
 * jump to their page and mark themselves selected; OK deselects the sticker and slides the panel
 * away. The inflated view is attached by show(animation, true) and later brought forward with
 * false.
 */
package com.prisario.photoeditor.ui.sticker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.ui.sticker.adapter.StickerItemPagerAdapter;
import com.prisario.photoeditor.ui.sticker.pager.PagerItem;
import com.prisario.photoeditor.ui.sticker.pager.TextBubblePagerItem;
import com.prisario.photoeditor.ui.sticker.pager.TextColorPagerItem;
import com.prisario.photoeditor.ui.sticker.pager.TextFontPagerItem;
import com.prisario.photoeditor.ui.sticker.pager.TextStylePagerItem;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Picsew文字贴图附属功能视图
 */
public class PicsewTextStickerView extends PicsewStickerView implements View.OnClickListener {
    private StickerView mStickerView; // 贴图视图
    private View mView; // 视图

    private ImageView mBubbleBtn; // 气泡按钮
    private ImageView mFontBtn; // 字体按钮
    private ImageView mColorBtn; // 颜色按钮
    private ImageView mStyleBtn; // 样式按钮
    private NoScrollViewPager viewPager;
    private List<PagerItem> pagerItemList;
    private TextBubblePagerItem textBubblePagerItem;
    private TextFontPagerItem textFontPagerItem;
    private TextColorPagerItem textColorPagerItem;
    private TextStylePagerItem textStylePagerItem;
    private View mCurrentSelectBtn; // 当前选中的按钮

    public PicsewTextStickerView(PicsewActivity baseActivity, StickerView stickerView) {
        super(baseActivity);
        mStickerView = stickerView;
        mView = mActivity.getLayoutInflater().inflate(
                R.layout.editor_text_sticker_view, null);
        // Consuming every touch keeps taps on the panel from reaching views beneath it.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mView.findViewById(R.id.edit_btn).setOnClickListener(this);
        mView.findViewById(R.id.ok_btn).setOnClickListener(this);
        mBubbleBtn = mView.findViewById(R.id.bubble_btn);
        mFontBtn = mView.findViewById(R.id.font_btn);
        mColorBtn = mView.findViewById(R.id.color_btn);
        mStyleBtn = mView.findViewById(R.id.style_btn);
        mBubbleBtn.setOnClickListener(this);
        mFontBtn.setOnClickListener(this);
        mColorBtn.setOnClickListener(this);
        mStyleBtn.setOnClickListener(this);

        viewPager = mView.findViewById(R.id.text_sticker_viewpager);
        // With scrolling off, the pager moves through setCurrentItem calls from the tab buttons.
        viewPager.setScrollable(false);

        pagerItemList = new ArrayList<>();
        textBubblePagerItem = new TextBubblePagerItem(mActivity, this, mStickerView, false);
        textFontPagerItem = new TextFontPagerItem(mActivity, mStickerView, false);
        textColorPagerItem = new TextColorPagerItem(mActivity, this, mStickerView, false);
        textStylePagerItem = new TextStylePagerItem(mActivity, mStickerView, false);
        // Add order fixes the page indexes used in onClick: bubble 0, font 1, color 2, style 3.
        pagerItemList.add(textBubblePagerItem);
        pagerItemList.add(textFontPagerItem);
        pagerItemList.add(textColorPagerItem);
        pagerItemList.add(textStylePagerItem);

        viewPager.setAdapter(new StickerItemPagerAdapter(mActivity, stickerView, pagerItemList));
    }

    /**
     * 设置选中按钮状态
     */
    private void setSelectBtnState(View btn) {
        // A null argument unselects the current button but keeps the field pointing at it.
        if (mCurrentSelectBtn != null) {
            mCurrentSelectBtn.setSelected(false);
        }
        if (btn != null) {
            mCurrentSelectBtn = btn;
            mCurrentSelectBtn.setSelected(true);
        }
    }

    @Override
    public void hide(boolean animation) {
        super.hide(animation);
        // Runs after every hide, including the back-press path in the base class, so no tab stays
        // marked.
        setSelectBtnState(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_btn:
                // 显示文字编辑栏
                ((PicsewActivity) mActivity).showEditLayout();
                break;
            case R.id.ok_btn: // 确定按钮
                // Clears which sticker is being handled and redraws before the panel slides down.
                mStickerView.setHandlingSticker(null);
                mStickerView.invalidate();
                hide(true);
                break;
            case R.id.bubble_btn: // 气泡按钮
                // show(false) animates the margin to 0 and is skipped once fully shown; the page
                // jump is not smooth-scrolled.
                show(false);
                viewPager.setCurrentItem(0, false);
                setSelectBtnState(mBubbleBtn);
                break;
            case R.id.font_btn: // 字体按钮
                show(false);
                viewPager.setCurrentItem(1, false);
                setSelectBtnState(mFontBtn);
                break;
            case R.id.color_btn: // 颜色按钮
                show(false);
                viewPager.setCurrentItem(2, false);
                setSelectBtnState(mColorBtn);
                break;
            case R.id.style_btn: // 样式按钮
                show(false);
                viewPager.setCurrentItem(3, false);
                setSelectBtnState(mStyleBtn);
                break;
        }
    }

    public void refreshBackgroundData() {
        // Reloads just the color page; the other three pages keep their data.
        textColorPagerItem.refreshData();
    }

    public void refreshData() {
        textBubblePagerItem.refreshData();
        textFontPagerItem.refreshData();
        textColorPagerItem.refreshData();
        textStylePagerItem.refreshData();
    }

    public void refreshFontData() {
        textFontPagerItem.refreshData();
    }

    public void show(boolean animation, boolean isAddView) {
        // The base show may return early when the panel is already up, but the add or reorder
        // below still runs.
        super.show(animation);
        if (isAddView) {
            // Adding a view that already has a parent throws IllegalStateException, so pass true
            // only while mView is detached.
            mFunctionViewGroup.addView(mView);
        } else {
            // The container is found by id in the activity, so function views of one activity
            // share it; this raises the text panel above the others.
            mFunctionViewGroup.bringChildToFront(mView);
        }
    }
}
