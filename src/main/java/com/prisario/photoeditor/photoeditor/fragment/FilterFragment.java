/*
 * Shows a horizontal list of filters with thumbnails, previews the chosen filter on the full
 * bitmap, and then applies the filter or returns without it. mCurrentFilterIndex and
 * mCurrentFilter hold the shared selection. Tapping a list item updates both and re-renders, the
 * adapter draws a border on the row at that index, and onTouch compares against filter 0 while
 * pressed. Index 0 is treated as the no-filter entry throughout. onCreateView must set
 * scaledBitmap before the adapter is attached, because each FilterHolder hands it to its own
 * processor when it is created.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorRes;
import photo.edit.lib.DimenRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import photo.editor.lib.filter.AutoFixProcessor;
import filter.GpuFilter;
import photo.editor.lib.filter.loader.FilterLoader;

import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.util.List;

public class FilterFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    PhotoEditorActivity mActivity;

    /**
     * Payload for notifyItemChanged, so only the selection border is rebound and the thumbnail is
     * left alone.
     */
    int UPDATE_FRAME = 1;
    private Bitmap mCurrentBitmap;
    GPUImageView mGpuImage;
    /**
     * Thumbnail source: a center-cropped square scaled to 0.2, or the full bitmap when either side
     * is 10 px or less.
     */
    private Bitmap scaledBitmap;
    private GpuFilterAdapter mAdapter;
    private int mCurrentFilterIndex;
    private GpuFilter mCurrentFilter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a filter chosen, this shows the busy state, hides the preview and runs
            // FilterApplyTask in the background. With entry 0, the unchanged bitmap is handed back
            // and the case falls through into cancel_btn to close.
            case ViewIds.ok_btn:

                if (mCurrentFilterIndex != 0) {
                    mActivity.processing(true);
                    mGpuImage.setVisibility(View.GONE);
                    BackgroundExecutor.execute(new FilterApplyTask(this));
                    return;
                } else {
                    mActivity.onBitmapChanged(mCurrentBitmap);
                }
            case ViewIds.cancel_btn:
                mActivity.onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_filter, null);
        view.setOnTouchListener(this);
        mCurrentBitmap = EditorBitmapHolder.getInstance().getBitmap();
        int originalBmpHeight = mCurrentBitmap.getHeight();
        int originalBmpWidth = mCurrentBitmap.getWidth();
        // Example: a 1000×1500 bitmap (ratio 1.5) gives a 1000×1000 crop from y = 250, scaled to
        // 200×200. A 1500×1000 bitmap is cropped from x = 250, and a square bitmap is used whole.
        if (originalBmpHeight > 10 && originalBmpWidth > 10) {
            float ratio = (float) originalBmpHeight / originalBmpWidth;
            Bitmap scaleBitmap;
            Matrix matrix = new Matrix();
            float scale;

            scale = 0.2f;
            matrix.postScale(scale, scale);
            // h大,w小
            if (ratio > 1) {
                scaleBitmap = Bitmap.createBitmap(mCurrentBitmap, 0,
                        (originalBmpHeight - originalBmpWidth) / 2, originalBmpWidth,
                        originalBmpWidth,
                        matrix, false);
            }
            // w大,h小
            else if (ratio < 1) {
                scaleBitmap = Bitmap.createBitmap(mCurrentBitmap,
                        (originalBmpWidth - originalBmpHeight) / 2, 0, originalBmpHeight,
                        originalBmpHeight,
                        matrix, false);
            } else {
                scaleBitmap = Bitmap.createBitmap(mCurrentBitmap, 0, 0, originalBmpWidth,
                        originalBmpHeight,
                        matrix, false);
            }
            scaledBitmap = scaleBitmap;
        } else {
            scaledBitmap = mCurrentBitmap;
        }

        mGpuImage = (GPUImageView) view.findViewById(ViewIds.gpuimage);
        int color = mActivity.getResources().getColor(ColorRes.content_background_color);
        // GPUImageView takes RGB as floats from 0 to 1, so each channel is divided by 255.
        mGpuImage.setBackgroundColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f);

        RecyclerView filterRecyclerView = (RecyclerView) view.findViewById(ViewIds.filter_recyclerview);
        int recyelerViewItemSpace = mActivity.getResources().getDimensionPixelSize(DimenRes.recycler_view_item_space);
        filterRecyclerView.addItemDecoration(new FilterDecoration(this, recyelerViewItemSpace));
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // Entry 0 starts selected and serves as the unfiltered reference for compare and for the
        // ok button.
        List<GpuFilter> filts = FilterLoader.loadFilters(mActivity, mGpuImage.getFilter());

        mCurrentFilterIndex = 0;
        mCurrentFilter = filts.get(mCurrentFilterIndex);
        mGpuImage.setImage(mCurrentBitmap);

        // Created after scaledBitmap is set, because each holder's constructor passes it to its
        // processor.
        mAdapter = new GpuFilterAdapter(filts);
        filterRecyclerView.setAdapter(mAdapter);
        view.findViewById(ViewIds.filter_compare_btn).setOnTouchListener(this);
        // The preview itself also acts as a compare area.
        mGpuImage.setOnTouchListener(this);
        view.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
        view.findViewById(ViewIds.ok_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == ViewIds.filter_compare_btn || v.getId() == ViewIds.gpuimage) {
            // 无滤镜时无按钮效果
            if (mCurrentFilterIndex == 0) {
                return false;
            }
            // Pressing shows filter 0, and lifting, cancelling or leaving restores mCurrentFilter.
            // Each swap is followed by requestRender.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mGpuImage.setFilter(mAdapter.filters.get(0));
                    mGpuImage.requestRender();
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    mGpuImage.setFilter(mCurrentFilter);
                    mGpuImage.requestRender();
                    v.setPressed(false);
                    break;
            }

        }
        // Other views, including the root, consume the touch so it does not reach views behind the
        // fragment.
        return true;
    }

    private class GpuFilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private final List<GpuFilter> filters;
        private final Drawable borderDrawable;

        public GpuFilterAdapter(List<GpuFilter> filters) {
            this.filters = filters;
            borderDrawable = ContextCompat.getDrawable(mActivity, DrawableRes.filter_border);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity)
                    .inflate(Layouts.photo_edit_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            // A non-empty payload (UPDATE_FRAME) only updates the border. An empty one goes
            // through the full bind, which also reloads the thumbnail and the name.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setFrame(position);
            }
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    class FilterHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        final ImageView mFilterThumb;
        private final TextView mFilterName;
        /**
         * Each holder creates its own processor and gives it scaledBitmap at construction.
         */
        final AutoFixProcessor gpuImage;

        public FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = (ImageView) itemView.findViewById(ViewIds.filter_thumb);
            mFilterName = (TextView) itemView.findViewById(ViewIds.filter_name);
            itemView.setOnClickListener(this);
            gpuImage = new AutoFixProcessor(mActivity);
            gpuImage.setBitmap(scaledBitmap);
        }

        private void setFrame(int index) {
            // Requires the item root to be a FrameLayout. Every non-selected row has its
            // foreground cleared, so a recycled row does not keep a stale border.
            if (mCurrentFilterIndex == index) {
                FrameLayout itemView = (FrameLayout) this.itemView;
                itemView.setForeground(mAdapter.borderDrawable);
            } else {
                FrameLayout itemView = (FrameLayout) this.itemView;
                itemView.setForeground(null);
            }
        }

        public void bind(int index) {
            setFrame(index);
            if (index == 0) {
                // 无滤镜时不刷新缩略图，本来就是原图
                mFilterThumb.setImageBitmap(scaledBitmap);
            } else {
                // Thumbnails for rows other than 0 are produced by ThumbLoadTask on
                // BackgroundExecutor.
                BackgroundExecutor.execute(new ThumbLoadTask(this, index));
            }
            int nameId = mAdapter.filters.get(index).getNameResId();
            // A name id of -1 shows the no-filter label.
            if (nameId == -1) {
                mFilterName.setText(StringRes.filter_none);
            } else {
                mFilterName.setText(nameId);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected item does nothing. The old index is notified before it is
            // overwritten. The rebinds run later, when mCurrentFilterIndex already holds the new
            // position, so setFrame clears the old row's border and draws the new one.
            if (mCurrentFilterIndex != getAdapterPosition()) {
                mCurrentFilter = mAdapter.filters.get(getAdapterPosition());
                mGpuImage.setFilter(mCurrentFilter);
                mGpuImage.requestRender();
                mAdapter.notifyItemChanged(mCurrentFilterIndex, UPDATE_FRAME);
                mCurrentFilterIndex = getAdapterPosition();
                mAdapter.notifyItemChanged(mCurrentFilterIndex, UPDATE_FRAME);
            }
        }
    }
}
