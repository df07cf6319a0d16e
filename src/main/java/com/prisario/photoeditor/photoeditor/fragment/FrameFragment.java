/*
 * Shows the editor's current bitmap in a GPUImageView above a horizontal strip of 13 frame
 * choices, and previews the frame the user taps. onCreateView builds one filter per strip position
 * into mFrameFilter, and it builds a small square thumbnail that every list item draws from. A tap
 * swaps mCurrentFilter and mCurrentFilterIndex. A tap on a bitmap-overlay frame first rasterizes
 * that frame's drawable at a size fitted to the photo's aspect ratio. OK either starts a
 * background apply task or, at index 0, passes the bitmap back unchanged. onDestroyView releases
 * the overlay bitmaps held by the list.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.LinearLayout;

import app.res.ColorRes;
import photo.edit.lib.DimenRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import lib.photo.editor.filter.AutoFixProcessor;
import lib.photo.editor.filter.FrameElevenFilter;
import lib.photo.editor.filter.FrameOverlayFilter;
import lib.photo.editor.filter.FrameTenFilter;
import lib.photo.editor.filter.FrameTwelveFilter;
import filter.GpuFilter;

import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import java.util.ArrayList;

public class FrameFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Number of strip items and filters: index 0 is the unframed photo, 1 to 9 are drawable
     * overlays, and 10 to 12 are dedicated filter classes.
     */
    private final int frameCount = 13;
    GPUImageView mGpuImage;
    PhotoEditorActivity mActivity;
    private Bitmap scaledBitmap;
    private ArrayList<GpuFilter> mFrameFilter;
    private int mCurrentFilterIndex;
    private Bitmap mCurrentBitmap;
    private FrameAdapter mAdapter;
    private GpuFilter mCurrentFilter;
    private int bmpH;
    private int bmpW;

    /**
     * Index 0 returns whatever filter the GPUImageView holds at call time, and 10 to 12 get their
     * own classes. Every other index, including any value outside 0 to 12, gets a new
     * FrameOverlayFilter. bind also calls this, so each bind creates a fresh instance rather than
     * reusing mFrameFilter.
     */
    private GpuFilter getFilter(int currentFliiterIndex) {
        switch (currentFliiterIndex) {
            case 0:
                return (GpuFilter) mGpuImage.getFilter();
            case 10:
                return new FrameTenFilter(mActivity);
            case 11:
                return new FrameElevenFilter(mActivity);
            case 12:
                return new FrameTwelveFilter(mActivity);
            default:
                return new FrameOverlayFilter();
        }
    }

    /**
     * Insertion in index order keeps list position equal to adapter position. It must run after
     * mGpuImage is assigned, because index 0 reads that view's filter.
     */
    private ArrayList<GpuFilter> getFilter() {
        ArrayList<GpuFilter> filters = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            filters.add(i, getFilter(i));
        }
        return filters;
    }

    /**
     * Scales the frame drawable to exactly w by h and paints it into a new bitmap, so w and h must
     * be positive. On API 21 and above the bitmap uses ARGB_4444, otherwise ARGB_8888.
     */
    public Bitmap getFrame(int type, int w, int h) {
        int drawableId = getFrameDrawableResId(type);
        Drawable drawable = ContextCompat.getDrawable(mActivity, drawableId);
        drawable.setBounds(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Build.VERSION.SDK_INT >= 21 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Strip position n from 1 to 9 maps to drawable frame(n-1), so type 5 gives frame4. Any other
     * type, including 0 and 10 to 12, falls back to frame0.
     */
    public int getFrameDrawableResId(int type) {
        int drawableId = DrawableRes.frame0;
        switch (type) {
            case 1:
                drawableId = DrawableRes.frame0;
                break;
            case 2:
                drawableId = DrawableRes.frame1;
                break;
            case 3:
                drawableId = DrawableRes.frame2;
                break;
            case 4:
                drawableId = DrawableRes.frame3;
                break;
            case 5:
                drawableId = DrawableRes.frame4;
                break;
            case 6:
                drawableId = DrawableRes.frame5;
                break;
            case 7:
                drawableId = DrawableRes.frame6;
                break;
            case 8:
                drawableId = DrawableRes.frame7;
                break;
            case 9:
                drawableId = DrawableRes.frame8;
                break;
            default:
                break;
        }
        return drawableId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, or this cast throws ClassCastException.
        this.mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.cancel_btn) {
            mActivity.onBackPressed();
        } else if (id == ViewIds.ok_btn) {
            // Index 0 means no frame was chosen, so the bitmap is handed back without background
            // work. Otherwise the GL preview is hidden and the activity shows its processing state
            // while the task runs.
            if (mCurrentFilterIndex != 0) {
                mActivity.processing(true);
                mGpuImage.setVisibility(View.GONE);
                BackgroundExecutor.execute(new FrameApplyTask(this));
            } else {
                mActivity.onBitmapChanged(mCurrentBitmap);
                mActivity.onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_frame, null);
        // onTouch returns true, so touches on the fragment's root are consumed and do not reach
        // views underneath it.
        view.setOnTouchListener(this);
        mCurrentBitmap = EditorBitmapHolder.getInstance().getCurrentBitmap();
        bmpH = mCurrentBitmap.getHeight();
        bmpW = mCurrentBitmap.getWidth();
        Matrix m = new Matrix();
        float ratio = (float) bmpH / bmpW;
        // The 0.2 scale applies when either side exceeds a fifth of the matching screen side.
        // Otherwise the thumbnail keeps the crop at full resolution.
        if (bmpW > ScreenUtil.getScreenWidth(mActivity) / 5 || bmpH > ScreenUtil.getScreenHeight(mActivity) / 5) {
            m.postScale(0.2f, 0.2f);
        }
        // square center crop used for the thumbnails
        if (ratio > 1) {
            // For a portrait image of 1000 by 1500, the ratio is 1.5, the crop starts at y = (1500
            // - 1000) / 2 = 250 and covers 1000 by 1000. With the 0.2 scale that becomes 200 by
            // 200.
            scaledBitmap = Bitmap.createBitmap(mCurrentBitmap, 0, (bmpH - bmpW) / 2, bmpW, bmpW, m, false);
        } else if (ratio < 1) {
            scaledBitmap = Bitmap.createBitmap(mCurrentBitmap, (bmpW - bmpH) / 2, 0, bmpH, bmpH, m, false);
        } else {
            scaledBitmap = Bitmap.createBitmap(mCurrentBitmap, 0, 0, bmpW, bmpH, m, false);
        }
        mGpuImage = view.findViewById(ViewIds.gpuimage);
        int color = mActivity.getResources().getColor(ColorRes.content_background_color);
        // GPUImageView takes colour channels as floats from 0 to 1, so a channel of 255 becomes
        // 1.0.
        mGpuImage.setBackgroundColor(android.graphics.Color.red(color) / 255.0f, android.graphics.Color.green(color) / 255.0f, android.graphics.Color.blue(color) / 255.0f);
        mFrameFilter = getFilter();
        mCurrentFilterIndex = 0;
        // The selection starts at 0, the unframed photo, which matches the highlight drawn in
        // bind.
        mCurrentFilter = mFrameFilter.get(mCurrentFilterIndex);
        RecyclerView rv = view.findViewById(ViewIds.frame_recyclerview);
        int space = mActivity.getResources().getDimensionPixelSize(DimenRes.recycler_view_item_space);
        rv.addItemDecoration(new FrameItemDecoration(this, space));
        rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new FrameAdapter();
        rv.setAdapter(mAdapter);
        // center the list when all items fit on the screen
        int dx = space * 2 * frameCount + DensityUtils.dp2px(mActivity, 56) * frameCount - ScreenUtil.getScreenWidth(mActivity);
        if (dx < 0) {
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) rv.getLayoutParams();
            rlp.leftMargin = rlp.rightMargin = -dx / 2;
        }
        mGpuImage.setImage(mCurrentBitmap);
        view.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
        view.findViewById(ViewIds.ok_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only overlay filters hold frame bitmaps that need releasing. mFrameFilter must already
        // have been built by onCreateView.
        for (int i = 0; i < mFrameFilter.size(); i++) {
            GpuFilter filter = mFrameFilter.get(i);
            if (filter instanceof FrameOverlayFilter) {
                ((FrameOverlayFilter) filter).recycleBitmap();
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Each holder owns an AutoFixProcessor loaded with the shared thumbnail bitmap, so
     * scaledBitmap must exist before the adapter creates holders.
     */
    class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mFilterFrame;
        final ImageView mFilterThumb;
        AutoFixProcessor gpuImage;

        public FrameHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(ViewIds.filter_thumb);
            mFilterFrame = itemView.findViewById(ViewIds.filter_frame);
            itemView.setOnClickListener(this);
            gpuImage = new AutoFixProcessor(mActivity);
            gpuImage.setImage(scaledBitmap);
        }

        /**
         * Positions 0 to 9 show the thumbnail directly, with the frame drawable (or nothing at 0)
         * in a second ImageView on top. Positions 10 to 12 clear that overlay and hand thumbnail
         * rendering to a background task with a freshly built filter.
         */
        public void bind(int position) {
            if (mCurrentFilterIndex == position)
                ((FrameLayout) itemView).setForeground(mAdapter.foreground);
            else
                ((FrameLayout) itemView).setForeground(null);
            GpuFilter filterBase = getFilter(position);
            if (position == 0 || filterBase instanceof FrameOverlayFilter) {
                mFilterThumb.setImageBitmap(scaledBitmap);
                if (position == 0) {
                    mFilterFrame.setImageDrawable(null);
                } else {
                    mFilterFrame.setImageResource(getFrameDrawableResId(position));
                }
            } else {
                mFilterFrame.setImageDrawable(null);
                BackgroundExecutor.execute(new FrameThumbTask(this, filterBase));
            }

        }

        @Override
        public void onClick(View v) {
            // Tapping the item that is already selected changes nothing.
            if (mCurrentFilterIndex == this.getAdapterPosition()) {
                return;
            } else {
                mCurrentFilter = (mFrameFilter.get(this.getAdapterPosition()));
                if (mCurrentFilter instanceof FrameOverlayFilter) {
                    ((FrameOverlayFilter) mCurrentFilter).recycleBitmap();
                    int h, w;
                    // For a landscape photo, width is the screen width: 1500 by 1000 on a 1080px
                    // screen gives ratio 0.667, w = 1080 and h = 720. For a portrait photo, height
                    // takes the preview view's width and w = h / ratio. A square photo uses the
                    // screen width for both sides.
                    float ratio = (float) bmpH / bmpW;
                    if (ratio < 1) {
                        w = ScreenUtil.getScreenWidth(mActivity);
                        h = (int) (w * ratio);
                    } else if (ratio > 1) {
                        h = mGpuImage.getWidth();
                        w = (int) (h / ratio);
                    } else {
                        w = ScreenUtil.getScreenWidth(mActivity);
                        h = w;
                    }
                    ((FrameOverlayFilter) mCurrentFilter).setBitmap(getFrame(this.getAdapterPosition(), w, h));
                }
                // The view redraws on request, so requestRender follows setFilter to show the new
                // frame.
                mGpuImage.setFilter(mCurrentFilter);
                mGpuImage.requestRender();
                // The old index is refreshed before being overwritten, then the new one, so the
                // highlight border moves from one item to the other.
                mAdapter.notifyItemChanged(mCurrentFilterIndex);
                mCurrentFilterIndex = this.getAdapterPosition();
                mAdapter.notifyItemChanged(mCurrentFilterIndex);
            }
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        /**
         * One drawable serves as the highlight foreground and is only ever set on the selected
         * item.
         */
        private Drawable foreground = ContextCompat.getDrawable(mActivity, DrawableRes.filter_border);

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(LayoutInflater.from(mActivity).inflate(Layouts.frame_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return frameCount;
        }
    }
}
