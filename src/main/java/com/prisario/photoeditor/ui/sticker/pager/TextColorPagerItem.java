/*
 * Lets the user recolor the text sticker currently selected in a StickerView, one target at a
 * time: text, background, border or shadow. Four toggle buttons set mCurrentSelectedColorBtn, and
 * the seek bar listener, initData and every swatch holder read that shared state to decide which
 * sticker property to read or write. A solid strip starts with a transparent "none" tile, and a
 * gradient strip is shown only for text and border. A swatch click or slider drag edits the
 * sticker, redraws the view and, when addOperationStack is set, records a StickerOperation with
 * OperationManager. The click then refreshes check marks across the strips with a "check" payload.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.ui.sticker.BaseStickerMenuView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import color.ColorEntity;
import color.ColorProvider;
import color.ColorType;

import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import operation.OperationManager;
import core.lib.editor.edit.history.StickerOperation;

/**
 * 文字颜色Pager
 */

public class TextColorPagerItem extends BasePager implements View.OnClickListener {

    /**
     * Slider for the ratio of whichever target is selected; it is disabled while that target holds
     * the transparent pair used by the "none" tile.
     */
    private CustomSeekBar mRatioSeekBar;
    private ImageView mSeekBarIcon;
    /**
     * Shows the slider's progress as plain digits and is updated on every progress change,
     * including ones set in code.
     */
    private TextView mTvRatioSize;
    /**
     * The active target button, compared by identity everywhere to route reads and writes to text,
     * background, border or shadow; it changes only through setSelectedBtn and starts as the text
     * button.
     */
    private View mCurrentSelectedColorBtn;
    private RecyclerView mColorRv;
    private RecyclerView mGradientRv;
    /**
     * Kept as a field so initData can scroll the solid strip to the sticker's current color.
     */
    private LinearLayoutManager colorLayoutManager;
    private LinearLayoutManager gradientLayoutManager;
    private SolidColorAdapter mColorAdapter;
    private GradientAdapter mGradientAdapter;
    private StickerView mStickerView;
    /**
     * When false, drags and clicks still edit the sticker but no StickerOperation is handed to
     * OperationManager.
     */
    private boolean addOperationStack;
    private BaseStickerMenuView mTextStickerView;
    /**
     * Undo step for one slider drag: it is created in onStartTrackingTouch and then completed and
     * cleared in onStopTrackingTouch.
     */
    private StickerOperation operation;
    private View mTextColorBtn;
    private View mBgColorBtn;
    private View mBorderColorBtn;
    private View mShadowColorBtn;

    /**
     * initView must run before initData, because initData reads the views, adapters and selected
     * button that initView sets up.
     */
    public TextColorPagerItem(AppCompatActivity activity, BaseStickerMenuView textStickerView, StickerView stickerView, boolean addOperationStack) {
        super(activity);
        mTextStickerView = textStickerView;
        mStickerView = stickerView;
        this.addOperationStack = addOperationStack;
        initView();
        initData();
    }

    /**
     * Brings the whole pager in line with the selected target and the current sticker: icon,
     * gradient strip visibility, check marks, slider state and scroll positions.
     */
    private void initData() {
        // The border target gets its own slider icon; the other three targets share the ratio
        // icon.
        if (mCurrentSelectedColorBtn == mBorderColorBtn) {
            mSeekBarIcon.setImageResource(ResourceIds.iconBorderSeekBar);
        } else {
            mSeekBarIcon.setImageResource(ResourceIds.iconRatioSeekBar);
        }

        // The gradient strip appears only for text and border because GradientColorHolder.onClick
        // writes a color only for those two targets.
        if (mCurrentSelectedColorBtn == mTextColorBtn || mCurrentSelectedColorBtn == mBorderColorBtn) {
            mGradientRv.setVisibility(View.VISIBLE);
        } else {
            mGradientRv.setVisibility(View.GONE);
        }

        // Check marks are refreshed before the null-sticker return, so with no sticker every
        // holder hides its mark.
        mColorAdapter.notifyCheckChanged();
        mGradientAdapter.notifyCheckChanged();

        if (mStickerView.getCurrentTextSticker() == null) {
            return;
        }

        TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
        // Half the screen width is used as the scroll offset, so the matched swatch's leading edge
        // lands near the middle; on a 1080 px wide screen the offset is 540 px.
        int offset = ScreenUtil.getScreenWidth(mActivity) / 2;
        ColorEntity currentColor;
        if (mCurrentSelectedColorBtn == mTextColorBtn) {
            // The transparent pair is the same entity as the "none" tile, so picking "none" leaves
            // the slider disabled when the pager is re-synced.
            mRatioSeekBar.setEnabled(!currentTextSticker.getTextColor().equals(new ColorEntity(Color.TRANSPARENT, Color.TRANSPARENT)));
            mRatioSeekBar.setProgress(currentTextSticker.getTextColorRatio());

            // The strips are scrolled only when a text color is applied, which matches
            // refreshCheckState marking a text swatch only in that case.
            if (currentTextSticker.isTextColorApplied()) {
                currentColor = currentTextSticker.getTextColor();
                // indexOfColor returns -1 for a color that is not in the list, and Math.max turns
                // that into 0. For example, a gradient text color is missing from the solid list,
                // so the solid strip scrolls to the "none" tile while the gradient strip finds the
                // real index.
                colorLayoutManager.scrollToPositionWithOffset(Math.max(mColorAdapter.indexOfColor(currentColor), 0), offset);
                gradientLayoutManager.scrollToPositionWithOffset(Math.max(mGradientAdapter.indexOfColor(currentColor), 0), offset);
            }
        } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
            mRatioSeekBar.setEnabled(!currentTextSticker.getBgColor().equals(new ColorEntity(Color.TRANSPARENT, Color.TRANSPARENT)));
            mRatioSeekBar.setProgress(currentTextSticker.getBgColorRatio());

            currentColor = currentTextSticker.getBgColor();
            colorLayoutManager.scrollToPositionWithOffset(Math.max(mColorAdapter.indexOfColor(currentColor), 0), offset);
        } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
            mRatioSeekBar.setEnabled(!currentTextSticker.getBorderColor().equals(new ColorEntity(Color.TRANSPARENT, Color.TRANSPARENT)));
            mRatioSeekBar.setProgress(currentTextSticker.getBorderRatio());

            currentColor = currentTextSticker.getBorderColor();
            colorLayoutManager.scrollToPositionWithOffset(Math.max(mColorAdapter.indexOfColor(currentColor), 0), offset);
            gradientLayoutManager.scrollToPositionWithOffset(Math.max(mGradientAdapter.indexOfColor(currentColor), 0), offset);
        } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
            mRatioSeekBar.setEnabled(!currentTextSticker.getShadowColor().equals(new ColorEntity(Color.TRANSPARENT, Color.TRANSPARENT)));
            mRatioSeekBar.setProgress(currentTextSticker.getShadowRatio());

            currentColor = currentTextSticker.getShadowColor();
            colorLayoutManager.scrollToPositionWithOffset(Math.max(mColorAdapter.indexOfColor(currentColor), 0), offset);
        }
    }

    private void initView() {
        // Inflated without a parent; the content view is placed into a container later through
        // attachToParent.
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.textColorPager, null);

        mTextColorBtn = mContentView.findViewById(ResourceIds2.textColorBtn);
        mBgColorBtn = mContentView.findViewById(ResourceIds2.bgColorBtn);
        mBorderColorBtn = mContentView.findViewById(ResourceIds2.borderColorBtn);
        mShadowColorBtn = mContentView.findViewById(ResourceIds2.shadowColorBtn);

        // The same 16 dp spacing is passed to both strips' decorations, so the two rows line up.
        int padding = DensityUtils.dp2px(mActivity, 16.0F);

        mColorRv = (RecyclerView) mContentView.findViewById(ResourceIds2.colorRecyclerView);
        mColorRv.setHasFixedSize(true);
        mColorRv.addItemDecoration(new SpacingItemDecoration(0, true, false, padding, padding));
        // Both strips are horizontal, non-reversed lists; initData scrolls them through these
        // managers.
        colorLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mColorRv.setLayoutManager(colorLayoutManager);
        mColorAdapter = new SolidColorAdapter();
        mColorRv.setAdapter(mColorAdapter);

        mGradientRv = (RecyclerView) mContentView.findViewById(ResourceIds2.gradientRecyclerView);
        mGradientRv.setHasFixedSize(true);
        mGradientRv.addItemDecoration(new SpacingItemDecoration(0, true, false, padding, padding));
        gradientLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mGradientRv.setLayoutManager(gradientLayoutManager);
        mGradientAdapter = new GradientAdapter();
        mGradientRv.setAdapter(mGradientAdapter);

        mSeekBarIcon = (ImageView) mContentView.findViewById(ResourceIds2.seekBarIcon);
        mRatioSeekBar = (CustomSeekBar) mContentView.findViewById(ResourceIds2.ratioSeekBar);
        mTvRatioSize = (TextView) mContentView.findViewById(ResourceIds2.ratioSizeText);

        // All four target buttons are routed to this pager's onClick, which switches them by view
        // id.
        mTextColorBtn.setOnClickListener(this);
        mBgColorBtn.setOnClickListener(this);
        mBorderColorBtn.setOnClickListener(this);
        mShadowColorBtn.setOnClickListener(this);

        // Makes text the initial target; this must happen before the constructor calls initData,
        // which compares against the selected button.
        setSelectedBtn(mTextColorBtn);

        mRatioSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags write the ratio to the sticker; progress set by initData or by
                // swatch clicks changes only the label.
                if (fromUser && mStickerView.getCurrentTextSticker() != null) {
                    TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
                    if (mCurrentSelectedColorBtn == mTextColorBtn) {
                        currentTextSticker.setTextColorRatio(progress);
                    } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                        currentTextSticker.setBgColorRatio(progress);
                    } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                        currentTextSticker.setBorderRatio(progress);
                    } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                        currentTextSticker.setShadowRatio(progress);
                    }
                    // The text is laid out again after any ratio change, then the view is
                    // invalidated so the new ratio is drawn.
                    currentTextSticker.layoutText();
                    mStickerView.invalidate();
                }
                // The label is updated even without a sticker or for changes made in code, so it
                // always matches the slider.
                mTvRatioSize.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Takes a snapshot of the sticker before the drag begins, so a whole drag becomes
                // a single undo step instead of one step per progress change.
                if (!addOperationStack) {
                    return;
                }

                if (mStickerView.getCurrentTextSticker() == null) {
                    return;
                }

                operation = new StickerOperation(mStickerView.getCurrentTextSticker());
                operation.saveOldState();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (!addOperationStack) {
                    return;
                }
                if (mStickerView.getCurrentTextSticker() == null) {
                    return;
                }
                // The operation is null when the drag started without a sticker or with undo off,
                // so there is nothing to finish.
                if (operation == null) {
                    return;
                }
                // The new state is saved and the step is pushed, then the field is cleared so the
                // next drag starts from a fresh snapshot.
                operation.saveNewState();
                OperationManager.getInstance().addOperation(operation);
                operation = null;
            }
        });
    }

    /**
     * Deselects the previous button, so only one target shows as selected; onClick relies on that
     * selected flag to ignore repeat taps.
     */
    private void setSelectedBtn(View view) {
        if (mCurrentSelectedColorBtn != null) {
            mCurrentSelectedColorBtn.setSelected(false);
        }
        mCurrentSelectedColorBtn = view;
        mCurrentSelectedColorBtn.setSelected(true);
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    /**
     * Tapping the button that is already selected does nothing; any other target button becomes
     * selected and the pager re-syncs through initData.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.textColorBtn) {
            if (mTextColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mTextColorBtn);
            initData();
        } else if (id == ResourceIds2.bgColorBtn) {
            if (mBgColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mBgColorBtn);
            initData();
        } else if (id == ResourceIds2.borderColorBtn) {
            if (mBorderColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mBorderColorBtn);
            initData();
        } else if (id == ResourceIds2.shadowColorBtn) {
            if (mShadowColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mShadowColorBtn);
            initData();
        }
    }

    @Override
    public void refreshData() {
        initData();
    }

    /**
     * Solid swatches: the provider's COLOR list with a transparent "none" entry put first, so
     * position 0 uses view type 0 (ColorNullHolder) and every other position uses type 1
     * (ColorHolder).
     */
    private class SolidColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ColorEntity> colors = new ArrayList<>();

        public SolidColorAdapter() {
            colors.addAll(ColorProvider.getInstance(mActivity).getColors(ColorType.COLOR));
            // Inserted after addAll so the "none" entry always sits at index 0; indexOf returns
            // the first equal entity, so a transparent pair also resolves to 0.
            colors.add(0, new ColorEntity(Color.TRANSPARENT, Color.TRANSPARENT));
        }

        /**
         * The "check" payload makes the payload overload refresh only the check marks instead of
         * rebinding colors, over every item in the list.
         */
        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemViewType(int i) {
            // The view type depends only on position, which keeps the "none" tile pinned to the
            // first slot.
            return i == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return colors == null ? 0 : colors.size();
        }

        /**
         * Lookup relies on ColorEntity.equals and returns -1 when no entry matches; initData
         * clamps that value.
         */
        public int indexOfColor(ColorEntity colorEntity) {
            return colors.indexOf(colorEntity);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                ((ColorNullHolder) holder).bind(colors.get(position));
            } else {
                ((ColorHolder) holder).bind(colors.get(position));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                int itemViewType = getItemViewType(position);
                if (itemViewType == 0) {
                    ((ColorNullHolder) holder).refreshCheckState(position);
                } else {
                    ((ColorHolder) holder).refreshCheckState(position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ColorNullHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.colorNullItem, parent, false));
            } else {
                return new ColorHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.colorItem, parent, false));
            }
        }
    }

    /**
     * A solid swatch: its background is the entity's start color, and a select icon marks the
     * color matching the current target.
     */
    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivSelect;
        private ColorEntity colorEntity;

        public ColorHolder(View itemView) {
            super(itemView);
            ivSelect = (ImageView) itemView.findViewById(ResourceIds2.selectIcon);
            itemView.setOnClickListener(this);
        }

        public void bind(ColorEntity colorEntity) {
            this.colorEntity = colorEntity;
            itemView.setBackgroundColor(colorEntity.getStartColor());
            // The adapter position is passed along, but refreshCheckState decides the mark from
            // colorEntity alone.
            refreshCheckState(getAdapterPosition());
        }

        /**
         * Snapshots the sticker first, returns early when the color is already set, and gives a
         * zero ratio a default before applying the color. For example, after "none" the shadow
         * ratio is 0; tapping a swatch sets it and the slider to 50 so the shadow becomes visible.
         */
        @Override
        public void onClick(View v) {
            if (mStickerView.getCurrentTextSticker() == null) {
                return;
            }
            TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
            StickerOperation operation = new StickerOperation(currentTextSticker);
            operation.saveOldState();

            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                if (colorEntity.equals(currentTextSticker.getTextColor())) {
                    return;
                }

                mRatioSeekBar.setEnabled(true);
                if (currentTextSticker.getTextColorRatio() == 0) {
                    // Text and background default to a ratio of 100 when it was zero; border and
                    // shadow default to 50.
                    currentTextSticker.setTextColorRatio(100);
                    mRatioSeekBar.setProgress(100);
                }
                // The text color setter returns the sticker, so layoutText can be chained; here
                // only the text color change triggers a layout.
                currentTextSticker.setTextColor(colorEntity).layoutText();
            } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                if (colorEntity.equals(currentTextSticker.getBgColor())) {
                    return;
                }

                mRatioSeekBar.setEnabled(true);
                if (currentTextSticker.getBgColorRatio() == 0) {
                    currentTextSticker.setBgColorRatio(100);
                    mRatioSeekBar.setProgress(100);
                }
                currentTextSticker.setBgColor(colorEntity);
            } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                if (colorEntity.equals(currentTextSticker.getBorderColor())) {
                    return;
                }

                mRatioSeekBar.setEnabled(true);
                if (currentTextSticker.getBorderRatio() == 0) {
                    currentTextSticker.setBorderRatio(50);
                    mRatioSeekBar.setProgress(50);
                }
                currentTextSticker.setBorderColor(colorEntity);
            } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                if (colorEntity.equals(currentTextSticker.getShadowColor())) {
                    return;
                }

                mRatioSeekBar.setEnabled(true);
                if (currentTextSticker.getShadowRatio() == 0) {
                    currentTextSticker.setShadowRatio(50);
                    mRatioSeekBar.setProgress(50);
                }
                currentTextSticker.setShadowColor(colorEntity);
            }

            mStickerView.invalidate();

            // When undo is enabled, each click is recorded as one undo step holding the sticker
            // state from before and after the change.
            if (addOperationStack) {
                operation.saveNewState();
                OperationManager.getInstance().addOperation(operation);
            }

            // A text or border pick can move the mark between the two strips, so both are
            // refreshed; background and shadow only ever show marks in the solid strip.
            if (mCurrentSelectedColorBtn == mTextColorBtn || mCurrentSelectedColorBtn == mBorderColorBtn) {
                mColorAdapter.notifyCheckChanged();
                mGradientAdapter.notifyCheckChanged();
            } else {
                mColorAdapter.notifyCheckChanged();
            }
        }

        /**
         * Shows the icon when this swatch equals the selected target's color; for text,
         * isTextColorApplied must also be true.
         */
        public void refreshCheckState(int position) {
            if (mStickerView.getCurrentTextSticker() == null) {
                ivSelect.setVisibility(View.GONE);
                return;
            }

            boolean selected = false;

            TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                if (colorEntity.equals(currentTextSticker.getTextColor()) && currentTextSticker.isTextColorApplied()) {
                    selected = true;
                }
            } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getBgColor());
            } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getBorderColor());
            } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getShadowColor());
            }
            ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The "none" tile at position 0 of the solid strip: a fixed rounded background, with selection
     * drawn as a stroked foreground instead of an icon.
     */
    private class ColorNullHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout frameNull;
        private ImageView ivNull;
        private GradientDrawable bgDrawable;
        private GradientDrawable selectDrawable;
        private ColorEntity colorEntity;

        public ColorNullHolder(View itemView) {
            super(itemView);
            frameNull = (FrameLayout) itemView.findViewById(ResourceIds2.frameNull);
            ivNull = (ImageView) itemView.findViewById(ResourceIds2.nullIcon);
            itemView.setOnClickListener(this);

            // Both drawables are built once per holder and reused on every bind and refresh.
            bgDrawable = new GradientDrawable();
            bgDrawable.setCornerRadius(DensityUtils.dp2px(mActivity, 5.0F));
            bgDrawable.setColor(-12895429);
            selectDrawable = new GradientDrawable();
            selectDrawable.setCornerRadius(DensityUtils.dp2px(mActivity, 5.0F));
            // The selection outline is a 2 dp stroke in the app's selected color, with the same 5
            // dp corners as the background.
            selectDrawable.setStroke(DensityUtils.dp2px(mActivity, 2.0F), ContextCompat.getColor(mActivity, ColorRes.colorSelected));
        }

        public void bind(ColorEntity colorEntity) {
            this.colorEntity = colorEntity;
            frameNull.setBackground(bgDrawable);
            refreshCheckState(getAdapterPosition());
        }

        /**
         * Clears the selected target by setting it to the transparent pair with a ratio of 0 and
         * disabling the slider, which is the state initData later reads back as disabled.
         */
        @Override
        public void onClick(View v) {
            if (mStickerView.getCurrentTextSticker() == null) {
                return;
            }

            TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
            StickerOperation operation = new StickerOperation(currentTextSticker);
            operation.saveOldState();

            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                if (colorEntity.equals(currentTextSticker.getTextColor())) {
                    return;
                }

                mRatioSeekBar.setProgress(0);
                mRatioSeekBar.setEnabled(false);
                // The ratio on the sticker is zeroed as well as the slider, so a later swatch
                // click sees 0 and applies its default ratio.
                currentTextSticker.setTextColorRatio(0);
                currentTextSticker.setTextColor(colorEntity).layoutText();
            } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                if (colorEntity.equals(currentTextSticker.getBgColor())) {
                    return;
                }

                mRatioSeekBar.setProgress(0);
                mRatioSeekBar.setEnabled(false);
                currentTextSticker.setBgColorRatio(0);
                currentTextSticker.setBgColor(colorEntity);
            } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                if (colorEntity.equals(currentTextSticker.getBorderColor())) {
                    return;
                }

                mRatioSeekBar.setProgress(0);
                mRatioSeekBar.setEnabled(false);
                currentTextSticker.setBorderRatio(0);
                currentTextSticker.setBorderColor(colorEntity);
            } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                if (colorEntity.equals(currentTextSticker.getShadowColor())) {
                    return;
                }

                mRatioSeekBar.setProgress(0);
                mRatioSeekBar.setEnabled(false);
                currentTextSticker.setShadowRatio(0);
                currentTextSticker.setShadowColor(colorEntity);
            }

            mStickerView.invalidate();

            // Records the change as one undo step, using the snapshot taken before the target was
            // cleared.
            if (addOperationStack) {
                operation.saveNewState();
                OperationManager.getInstance().addOperation(operation);
            }

            if (mCurrentSelectedColorBtn == mTextColorBtn || mCurrentSelectedColorBtn == mBorderColorBtn) {
                mColorAdapter.notifyCheckChanged();
                mGradientAdapter.notifyCheckChanged();
            } else {
                mColorAdapter.notifyCheckChanged();
            }
        }

        /**
         * Selection is shown by setting or clearing the stroke foreground; with no sticker the
         * foreground is always removed.
         */
        public void refreshCheckState(int position) {
            if (mStickerView.getCurrentTextSticker() == null) {
                frameNull.setForeground(null);
                return;
            }

            boolean selected = false;

            TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                if (colorEntity.equals(currentTextSticker.getTextColor()) && currentTextSticker.isTextColorApplied()) {
                    selected = true;
                }
            } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getBgColor());
            } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getBorderColor());
            } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getShadowColor());
            }
            frameNull.setForeground(selected ? selectDrawable : null);
        }
    }

    /**
     * Gradient swatches from the provider's GRADIENT_COLOR list, with a single view type and the
     * same item layout as solid swatches.
     */
    private class GradientAdapter extends RecyclerView.Adapter<GradientColorHolder> {

        private List<ColorEntity> colors = new ArrayList<>();

        public GradientAdapter() {
            colors.addAll(ColorProvider.getInstance(mActivity).getColors(ColorType.GRADIENT_COLOR));
        }

        private void notifyCheckChanged() {
            // Uses the same "check" payload as the solid adapter, so only the select icons are
            // re-evaluated.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        /**
         * Returns -1 for a solid color or any other entity that is not in this list; initData
         * clamps that to 0.
         */
        public int indexOfColor(ColorEntity colorEntity) {
            return colors.indexOf(colorEntity);
        }

        @Override
        public void onBindViewHolder(GradientColorHolder holder, int position) {
            holder.bind(colors.get(position));
        }

        @Override
        public void onBindViewHolder(GradientColorHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public GradientColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GradientColorHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.colorItem, parent, false));
        }
    }

    /**
     * A gradient swatch drawn from the entity's start and end colors, with the same select icon as
     * solid swatches.
     */
    private class GradientColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private GradientDrawable drawable;
        private ColorEntity colorEntity;
        private ImageView ivSelect;

        public GradientColorHolder(View itemView) {
            super(itemView);
            ivSelect = (ImageView) itemView.findViewById(ResourceIds2.selectIcon);
            itemView.setOnClickListener(this);
        }

        public void bind(ColorEntity colorEntity) {
            this.colorEntity = colorEntity;
            // A new drawable is built on each bind, running diagonally from the start color at
            // top-left to the end color at bottom-right.
            drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{colorEntity.getStartColor(), colorEntity.getEndColor()});
            itemView.setBackground(drawable);
            refreshCheckState();
        }

        /**
         * Applies a gradient only when text or border is the target, with the same equal-color
         * early return and ratio defaults (100 for text, 50 for border) as solid swatches.
         */
        @Override
        public void onClick(View v) {
            if (mStickerView.getCurrentTextSticker() == null) {
                return;
            }
            TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
            StickerOperation operation = new StickerOperation(currentTextSticker);
            operation.saveOldState();
            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                if (colorEntity.equals(currentTextSticker.getTextColor())) {
                    return;
                }

                mRatioSeekBar.setEnabled(true);
                if (currentTextSticker.getTextColorRatio() == 0) {
                    currentTextSticker.setTextColorRatio(100);
                    mRatioSeekBar.setProgress(100);
                }
                currentTextSticker.setTextColor(colorEntity).layoutText();
            } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                if (colorEntity.equals(currentTextSticker.getBorderColor())) {
                    return;
                }

                mRatioSeekBar.setEnabled(true);
                if (currentTextSticker.getBorderRatio() == 0) {
                    currentTextSticker.setBorderRatio(50);
                    mRatioSeekBar.setProgress(50);
                }
                currentTextSticker.setBorderColor(colorEntity);
            }
            // The sticker view is redrawn even when neither branch above changed anything.
            mStickerView.invalidate();
            if (addOperationStack) {
                operation.saveNewState();
                OperationManager.getInstance().addOperation(operation);
            }
            // A gradient pick for text or border can clear a mark in the solid strip, so both
            // strips are refreshed.
            if (mCurrentSelectedColorBtn == mTextColorBtn || mCurrentSelectedColorBtn == mBorderColorBtn) {
                mColorAdapter.notifyCheckChanged();
                mGradientAdapter.notifyCheckChanged();
            } else {
                mColorAdapter.notifyCheckChanged();
            }
        }

        /**
         * Takes no position; like the solid holder, it compares only this swatch's entity against
         * the selected target's color.
         */
        public void refreshCheckState() {
            if (mStickerView.getCurrentTextSticker() == null) {
                ivSelect.setVisibility(View.GONE);
                return;
            }

            boolean selected = false;

            TextSticker currentTextSticker = mStickerView.getCurrentTextSticker();
            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                if (colorEntity.equals(currentTextSticker.getTextColor()) && currentTextSticker.isTextColorApplied()) {
                    selected = true;
                }
            } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getBgColor());
            } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getBorderColor());
            } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                selected = colorEntity.equals(currentTextSticker.getShadowColor());
            }

            ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
