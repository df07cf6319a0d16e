/*
 * Drives the border panel of the fit editor, with a colour tab (preset swatches, an empty entry, a
 * colour picker and a width slider) and a style tab of downloadable frame styles. Every choice is
 * pushed straight into the shared FitView: colours and width go through its setters, and styles
 * are composed onto the activity's current bitmap and set as FitView's original bitmap.
 * currentColorIndex, FitView's picker flag and currentBorderEntity are the shared selection state
 * that both adapters read when redrawing their check marks. The constructor builds the whole
 * panel; attach must then add it to a container before it can be shown or brought to front.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.myview.editor.fit.entity.BorderEntity;
import com.prisario.photoeditor.myview.editor.fit.manager.BorderEntityManager;
import com.prisario.photoeditor.utils.BrushStore;
import com.prisario.photoeditor.utils.BitmapComposer;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;

import java.io.File;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * @desc ：边框界面展示
 */
public class FitBorderView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private PhotoEditorActivity mActivity;
    private FitFragment fitFragment;

    private FitView fitView;
    private FitThreeLevelView fitThreeLevelView;

    private View mLayoutBorder;
    //边框
    private TextView tvColor, tvStyle;
    private View layoutBorderColor;
    private RecyclerView rvBorderColor;
    private SeekBar borderSizeSeekBar;
    private TextView tvBorderSize;
    private RecyclerView rvBorderStyle;
    //边框颜色选择
    private int[] colors;
    private ColorAdapter mColorAdapter;
    /**
     * Index into colors of the checked swatch; -1 means none is checked, which also leaves the
     * width slider enabled, and 0 is the shared empty/picker entry.
     */
    private int currentColorIndex = -1;
    //边框list
    private List<BorderEntity> borderEntityList;
    private StyleAdapter styleAdapter;
    //边框边框编辑界面
    private FitFrameEditView fitFrameEditView;

    //当前选择的边框实体类
    private BorderEntity currentBorderEntity;

    /**
     * Picker and empty entry share position 0, so the width slider is refreshed too. currentColorIndex
     * is already 0 from the frame_picker click.
     */
    /**
     * Redraws the colour list, for example once the photo's palette is known.
     */
    public void updateColors() {
        mColorAdapter.notifyDataSetChanged();
    }

    /**
     * Called once the picker has sampled a colour. It sets FitView's picker flag before
     * refreshing, so refreshAllChecks enables the width slider and the picker tile shows the
     * sampled colour.
     */
    public void setPickerColor(int pickerColor) {
        fitView.setBorderColor(pickerColor);
        fitView.setPickerBorderColor(true);
        mColorAdapter.refreshAllChecks();
    }

    public FitBorderView(PhotoEditorActivity photoEditorActivity, FitFragment fitFragment,
                         FitView fitView, FitThreeLevelView fitThreeLevelView) {
        this.mActivity = photoEditorActivity;
        this.fitFragment = fitFragment;
        this.fitView = fitView;
        this.fitThreeLevelView = fitThreeLevelView;
        // Inflated with no parent, so the view is free to be added to a container later by attach.
        mLayoutBorder = mActivity.getLayoutInflater().inflate(R.layout.fit_layout_border, null);
        //拦截触摸事件
        mLayoutBorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //边框界面
        tvColor = mLayoutBorder.findViewById(R.id.tv_color);
        tvStyle = mLayoutBorder.findViewById(R.id.tv_style);
        layoutBorderColor = mLayoutBorder.findViewById(R.id.layout_border_color);
        rvBorderColor = mLayoutBorder.findViewById(R.id.rv_border_color);
        borderSizeSeekBar = mLayoutBorder.findViewById(R.id.seekBar_border);
        tvBorderSize = mLayoutBorder.findViewById(R.id.tv_border_size);
        rvBorderStyle = mLayoutBorder.findViewById(R.id.rv_border_style);

        tvColor.setOnClickListener(this);
        tvStyle.setOnClickListener(this);
        // The colour tab starts selected to match setBorderType(1) below; onClick relies on these
        // selected flags to ignore taps on the tab that is already open.
        tvColor.setSelected(true);
        borderSizeSeekBar.setOnSeekBarChangeListener(this);

        colors = mActivity.getResources().getIntArray(R.array.photoeditor_text_sticker_color_picker_colors);
        // 16dp converted to pixels and used as item spacing for both lists; at density 2 this is
        // 32px, and the style list passes a quarter of it (8px) as its first spacing value.
        int color = DensityUtils.dp2px(mActivity, 16f);
        rvBorderColor.setHasFixedSize(true);
        rvBorderColor.addItemDecoration(new SpacingItemDecoration(0, true, false, color, color));
        rvBorderColor.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mColorAdapter = new ColorAdapter();
        rvBorderColor.setAdapter(mColorAdapter);

        // Checks the swatch matching FitView's current border colour. If several entries hold that
        // colour, the last match wins, and the checks are refreshed on each match.
        for (int i = 0; i < colors.length; i++) {
            if (fitView.getBorderColor() == colors[i]) {
                this.currentColorIndex = i;
                mColorAdapter.refreshAllChecks();
            }
        }
        // 1: 颜色边框, 2: 样式边框
        fitView.setBorderType(1);
        fitView.setPickerBorderColor(false);

        // Loaded once; StyleAdapter offsets into this list by one because position 0 is the
        // no-frame entry.
        borderEntityList = BorderEntityManager.getInstance(mActivity).getBorderEntityList();
        rvBorderStyle.setHasFixedSize(true);
        rvBorderStyle.addItemDecoration(new SpacingItemDecoration(color / 4, true, false, color, color));
        rvBorderStyle.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        styleAdapter = new StyleAdapter();
        rvBorderStyle.setAdapter(styleAdapter);

    }

    /**
     * Adds the panel to the container; calling it a second time without removing the view would
     * make the framework reject adding a view that already has a parent.
     */
    public void attach(FrameLayout frameEdit) {
        frameEdit.addView(mLayoutBorder);
    }

    public void bringToFront(FrameLayout frameEdit) {
        frameEdit.bringChildToFront(mLayoutBorder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_color:
                // Tapping the open tab returns early, so the colour-picker disabling at the end of
                // the method is skipped in that case.
                if (tvColor.isSelected()) {
                    return;
                } else {
                    tvColor.setSelected(true);
                    tvStyle.setSelected(false);
                    layoutBorderColor.setVisibility(View.VISIBLE);
                    rvBorderStyle.setVisibility(View.GONE);
                    fitView.setBorderType(1);
                    // Switching back to colours drops any composed style and redraws from the
                    // activity's plain current bitmap.
                    fitView.setOriginalBitmap(mActivity.getCurrentBitmap(), true);
                }
                break;
            case R.id.tv_style:
                if (tvStyle.isSelected()) {
                    return;
                } else {
                    tvColor.setSelected(false);
                    tvStyle.setSelected(true);
                    layoutBorderColor.setVisibility(View.GONE);
                    rvBorderStyle.setVisibility(View.VISIBLE);
                    fitView.setBorderType(2);
                    //更新边框的样式
                    if (currentBorderEntity != null) {
                        Bitmap originBitmap = mActivity.getCurrentBitmap();
                        // Background and frame images are read from the unpacked style folder by
                        // file name; decodeFile returns null for a file it cannot read.
                        Bitmap bg = BitmapFactory.decodeFile(currentBorderEntity.getUnzipPath() + File.separator + currentBorderEntity.getBgName());
                        Bitmap frame = BitmapFactory.decodeFile(currentBorderEntity.getUnzipPath() + File.separator + currentBorderEntity.getFrameName());
                        originBitmap = BitmapComposer.compose(originBitmap, bg, frame);
                        fitView.setOriginalBitmap(originBitmap, true);
                    } else {
                        fitView.setOriginalBitmap(mActivity.getCurrentBitmap(), true);
                    }
                }
                break;
        }
        // Leaving picker mode on any tab switch means a later tap on the photo does not sample a
        // colour.
        fitView.setColorPickerEnabled(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; refreshAllChecks calls setProgress itself, and without
        // this check it would write the same progress back into FitView.
        if (fromUser) {
            tvBorderSize.setText(String.valueOf(progress));
            fitView.setBorderWidthProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the combined empty/picker tile at position 0; every other position is
            // a plain swatch.
            if (viewType == 0) {
                return new ColorPickerHolder(LayoutInflater.from(mActivity).inflate(R.layout.color_picker_item, parent, false));
            } else {
                return new ColorHolder(LayoutInflater.from(mActivity).inflate(R.layout.color_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((ColorPickerHolder) holder).bind(position);
            } else {
                ((ColorHolder) holder).bind(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; the "check" payload sent by
            // refreshAllChecks only updates check marks, leaving swatch backgrounds alone.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (getItemViewType(position) == 0) {
                    ((ColorPickerHolder) holder).refreshCheckState();
                } else {
                    ((ColorHolder) holder).refreshCheckState(position);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Position 0 takes one entry of the colour array, so the list shows colors.length - 1
            // real swatches plus the combined tile.
            return colors.length;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * Shared redraw for all selection changes: first syncs the width slider with the
         * selection, then asks every row to refresh its check marks through the "check" payload.
         */
        private void refreshAllChecks() {
            //刷新边框大小的进度条更新
            if (currentColorIndex == 0 && !fitView.isPickerBorderColor()) {
                //说明选择空边框类型
                borderSizeSeekBar.setEnabled(false);
                tvBorderSize.setEnabled(false);
                borderSizeSeekBar.setProgress(0);
                tvBorderSize.setText(String.valueOf(0));
            } else {
                borderSizeSeekBar.setEnabled(true);
                tvBorderSize.setEnabled(true);
                borderSizeSeekBar.setProgress(fitView.getBorderWidthProgress());
                tvBorderSize.setText(String.valueOf(fitView.getBorderWidthProgress()));
            }
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    /*类型 颜色选择器*/
    private class ColorPickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frameNull;
        private ImageView ivNull;
        private FrameLayout framePicker;
        private ImageView ivColorPicker;

        public ColorPickerHolder(View itemView) {
            super(itemView);
            frameNull = itemView.findViewById(R.id.frame_null);
            framePicker = itemView.findViewById(R.id.frame_picker);
            ivNull = itemView.findViewById(R.id.iv_null);
            ivColorPicker = itemView.findViewById(R.id.iv_color_picker);
            frameNull.setOnClickListener(this);
            framePicker.setOnClickListener(this);
        }

        public void bind(int position) {
            refreshCheckState();
        }


        /**
         * The tile has two tap targets but one adapter position, so both set currentColorIndex to
         * 0 and the picker flag tells them apart.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.frame_null:
                    // The empty choice writes the array's first entry as the border colour, so
                    // selecting it clears any picked colour.
                    fitView.setBorderColor(colors[position]);
                    fitView.setPickerBorderColor(false);
                    fitView.setColorPickerEnabled(false);
                    currentColorIndex = position;
                    mColorAdapter.refreshAllChecks();
                    break;
                case R.id.frame_picker:
                    // Only turns on sampling; the picker flag stays as it was until setPickerColor
                    // reports a colour.
                    currentColorIndex = position;
                    fitView.setColorPickerEnabled(true);
                    mColorAdapter.refreshAllChecks();
                    break;
            }
        }

        public void refreshCheckState() {
            // At most one of the two halves gets the selection border: the picker half when a
            // colour was picked, the empty half otherwise, and neither when a preset swatch is
            // selected.
            if (currentColorIndex == 0) {
                if (fitView.isPickerBorderColor()) {
                    frameNull.setForeground(null);
                    framePicker.setForeground(ContextCompat.getDrawable(mActivity, R.drawable.selector_border));
                    int borderColor = fitView.getBorderColor();
                    framePicker.setBackgroundColor(borderColor);
                    // Multiplying by 0x01 leaves almost nothing of the icon's colour, and adding
                    // black or white gives a near-solid tint. For example, a white border has
                    // luminance 1.0, which is at least 0.5, so the picker icon turns black.
                    ivColorPicker.setColorFilter(new LightingColorFilter(0x01,
                            androidx.core.graphics.ColorUtils.calculateLuminance(borderColor) >= 0.5 ? 0xff000000 : 0xffffffff));
                    return;
                } else {
                    frameNull.setForeground(ContextCompat.getDrawable(mActivity, R.drawable.selector_border));
                }
            } else {
                frameNull.setForeground(null);
            }
            // Reached when the picker half is not selected: it goes back to the neutral grey tile
            // with an untinted icon.
            framePicker.setForeground(null);
            framePicker.setBackgroundColor(0xff3b3b3b);
            ivColorPicker.setColorFilter(null);
        }
    }

    /**
     * 类型 预设颜色
     */
    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivSelect;

        public ColorHolder(View itemView) {
            super(itemView);
            ivSelect = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The swatch colour is set only on a full bind; payload refreshes call
            // refreshCheckState directly and keep it.
            itemView.setBackgroundColor(colors[position]);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes colors directly, because the swatches share the array
            // with the combined tile at 0.
            int adapterPosition = getAdapterPosition();
            fitView.setBorderColor(colors[adapterPosition]);
            fitView.setPickerBorderColor(false);
            fitView.setColorPickerEnabled(false);
            currentColorIndex = adapterPosition;
            mColorAdapter.refreshAllChecks();
        }

        public void refreshCheckState(int position) {
            // A picked colour clears every preset check, even if the picked value equals a swatch
            // colour.
            boolean select = currentColorIndex == position && !fitView.isPickerBorderColor();
            ivSelect.setVisibility(select ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 边框风格界面的适配器
     */
    private class StyleAdapter extends RecyclerView.Adapter<StyleHolder> {

        @Override
        public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StyleHolder(LayoutInflater.from(mActivity).inflate(R.layout.border_style_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StyleHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * A "check" payload only redraws selection and download state, so thumbnails are not
         * loaded again on every selection change.
         */
        @Override
        public void onBindViewHolder(StyleHolder holder, int position, List<Object> payloads) {
            //重写这个方法是因为 要实现 部分更新
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            //边框实体类的数量加上空边框
            return borderEntityList.size() + 1;
        }

        private void refreshAllChecks() {
            //用于部分更新
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    /**
     * 风格界面item ViewHolder
     */
    private class StyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView frameThumb;
        private DownloadProgressView downloadProgressView;
        private BorderEntity borderEntity;
        private ImageView ivSelect;

        public StyleHolder(View itemView) {
            super(itemView);
            frameThumb = itemView.findViewById(R.id.frame_thumb);
            ivSelect = itemView.findViewById(R.id.iv_select);
            downloadProgressView = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * Holders are recycled, so borderEntity is reassigned on each bind; the download callbacks
         * and the checks read whichever entity the holder shows at that moment.
         */
        public void bind(int position) {
            if (position == 0) {
                borderEntity = null;
                frameThumb.setBackgroundResource(R.drawable.shape_mirror_thumb_bg);
                frameThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                frameThumb.setImageResource(R.drawable.vector_frame_none);
                ivSelect.setImageResource(R.drawable.shape_mirror_selected_border);
            } else {
                // Positions are shifted by one past the no-frame entry: position 1 shows list
                // index 0.
                borderEntity = borderEntityList.get(position - 1);
                frameThumb.setBackground(null);
                frameThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The position is stored under the frame_thumb tag key and the same key and
                // position are passed to the loader.
                frameThumb.setTag(R.id.frame_thumb, position);
                ImageLoadUtils.loadImage(mActivity, borderEntity.getThumbUrl(), R.drawable.loading_fail, frameThumb, R.id.frame_thumb, position);
                ivSelect.setImageResource(R.drawable.vector_select_progress);
            }
            // refresh the state of checked
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // The no-frame entry stores null as the current style, which checks position 0 and
            // makes the style tab reopen on the plain bitmap.
            if (getAdapterPosition() == 0) {
                currentBorderEntity = borderEntity;
                fitView.setOriginalBitmap(mActivity.getCurrentBitmap(), true);
            } else {
                // States 1 and 2 ignore the tap, state 0 starts a download, and any other state
                // means the files are ready and the style is applied.
                int state = DownloadHelper.checkFileState(borderEntity.getDownloadUrl(), borderEntity.getSavePath());
                if (state == 2 || state == 1) {
                    return;
                } else if (state == 0) {
                    // Without a network the tap only shows a short toast and leaves the state
                    // unchanged.
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, R.string.network_request_exception, 500);
                        return;
                    }
                    // The progress view changes state before the download starts, and the holder
                    // itself receives the callbacks.
                    downloadProgressView.setState(1);
                    DownloadHelper.downloadFileWithName(borderEntity.getDownloadUrl(), borderEntity.getSavePath(), true, this);
                    return;
                }
                // A second tap on the style already applied opens the frame editor in the
                // three-level container instead of composing again. The editor is created on first
                // use and reused after that, and this path returns before the list's checks are
                // refreshed.
                if (currentBorderEntity == borderEntity) {
                    if (fitFrameEditView == null) {
                        fitFrameEditView = new FitFrameEditView(mActivity, fitView);
                    }
                    fitFrameEditView.attach(fitThreeLevelView);
                    fitFrameEditView.setFrameEntity(borderEntity);
                    return;
                } else {
                    // The style is always composed onto the activity's current bitmap, not onto an
                    // earlier composed result, so switching styles does not stack frames.
                    currentBorderEntity = borderEntity;
                    Bitmap originBitmap = mActivity.getCurrentBitmap();
                    Bitmap bg = BitmapFactory.decodeFile(currentBorderEntity.getUnzipPath() + File.separator + currentBorderEntity.getBgName());
                    Bitmap frame = BitmapFactory.decodeFile(currentBorderEntity.getUnzipPath() + File.separator + currentBorderEntity.getFrameName());
                    originBitmap = BitmapComposer.compose(originBitmap, bg, frame);
                    fitView.setOriginalBitmap(originBitmap, true);
                }
            }
            // Reached after the no-frame tap or a new style, so the check moves to the tapped
            // item.
            styleAdapter.refreshAllChecks();
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            // The URL is compared because a recycled holder may now show another entity than the
            // one whose download is reporting.
            if (borderEntity != null && borderEntity.getDownloadUrl() != null && borderEntity.getDownloadUrl().equals(url)) {
                if (result == 2) {
                    downloadProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else if (result == 0) {
                    // A finished download is unpacked into the folder that onClick reads the bg
                    // and frame files from; state 3 is also the value that refreshCheckState hides
                    // the progress view for.
                    downloadProgressView.setState(3);
                    BrushStore.unzip(borderEntity.getSavePath(), borderEntity.getUnzipPath());
                } else {
                    downloadProgressView.setState(0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String url, long p1, long p2) {
            if (borderEntity != null && borderEntity.getDownloadUrl() != null && borderEntity.getDownloadUrl().equals(url)) {
                downloadProgressView.setState(2);
                // Progress is the fraction of bytes received: 512 of 2048 gives 0.25.
                downloadProgressView.setProgress(((float) p1) / p2);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (borderEntity != null && borderEntity.getDownloadUrl() != null && borderEntity.getDownloadUrl().equals(url)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0);
            }
        }

        /**
         * Runs on every full bind and on every "check" refresh, so the listener is registered
         * again each time this holder shows an item.
         */
        public void refreshCheckState(int position) {
            if (position != 0) {
                int downloadState = DownloadHelper.checkFileState(borderEntity.getDownloadUrl(), borderEntity.getSavePath());
                downloadProgressView.setState(downloadState);
                DownloadManager.addListener(borderEntity.getDownloadUrl(), this);
                if (downloadState != 3) {
                    downloadProgressView.setVisibility(View.VISIBLE);
                } else {
                    downloadProgressView.setVisibility(View.GONE);
                }
            } else {
                downloadProgressView.setVisibility(View.GONE);
            }
            // Compared by reference; at position 0 both are null when no style is chosen, so the
            // no-frame entry shows as checked.
            if (currentBorderEntity == borderEntity) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }
        }
    }
}
