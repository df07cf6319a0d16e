/*
 * Lets the user draw over the activity's current bitmap and then flattens the drawing into a new
 * bitmap of the same size. onCreateView sizes a container to the bitmap's aspect ratio once layout
 * has run, shows the bitmap under a DrawView, and wires up a color list, a pen-type list, an
 * eraser toggle, undo/redo buttons and one seek bar. That seek bar edits either size or opacity,
 * depending on the label text. The shared fields mCurrentSelectColorIndex and
 * mCurrentSelectTypeIndex tie the adapters and holders to the DrawView's pen state. Pressing ok
 * scales the container up to the bitmap's width, draws it into the result and hands that result
 * back to the activity. onAttach must run before onCreateView, because mActivity is used
 * throughout.
 */
package com.prisario.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.DoodlePenPreviewView;
import com.prisario.photoeditor.myview.DrawView;
import com.prisario.photoeditor.myview.SquareFrameLayout;
import com.prisario.photoeditor.popup.DoodleAdjustTypePopup;
import com.prisario.photoeditor.utils.ResourceLists;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class DoodleFragment extends Fragment implements View.OnClickListener,
        DrawView.PathStackListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Host activity, set in onAttach; the source bitmap, resources, the processing state and the
     * result callback all go through it.
     */
    private PhotoEditorActivity mActivity;
    private FrameLayout parentView;
    private ImageView originalView;
    private View mDoodleUndoBtn;
    private View mDoodleRedoBtn;
    private DrawView mDrawView;
    private Bitmap mCurrentBitmap;
    private ImageView doodleEraser;
    private DoodlePenAdapter mDoodlePenAdapter;
    private DoodleTypeAdapter mDoodleTypeAdapter;
    /**
     * mCurrentSelectColorIndex decides which color item shows the check mark;
     * mCurrentSelectTypeIndex decides which type item shows the border, and -1 means no type item
     * is selected while the eraser is active.
     */
    private int mCurrentSelectColorIndex, mCurrentSelectTypeIndex;
    private int mPenColor;

    /**
     * Raw seek bar progress values (0..100), kept separately for each mode so that switching modes
     * can restore the slider; opacity starts at full 100.
     */
    private int mPenSize, mPenOpacity = 100;
    private TextView tvAdjustType, tvProgressSize;
    private AppCompatSeekBar seekBar;
    private DoodleAdjustTypePopup doodleAdjustTypePopup;
    private DoodlePenPreviewView doodlePenPreviewView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doodle, null);
        // Consume all touches so they don't reach the views below
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mCurrentBitmap = mActivity.getCurrentBitmap();
        parentView = view.findViewById(R.id.parentView);
        originalView = view.findViewById(R.id.original_image);
        mDrawView = view.findViewById(R.id.draw_view);
        doodlePenPreviewView = view.findViewById(R.id.penPreviewView);
        // Posted so that it runs after layout, when parentView has its real width and height.
        // Example: a 4000x3000 bitmap (ratio 1.333) in a 1080x1200 parent (ratio 0.9) is
        // relatively wider, so the width becomes 1080 and the height 1080/1.333 = 810. Drawing is
        // enabled only once the container has this final size.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentView.getLayoutParams();
                float imageRatio = mCurrentBitmap.getWidth() * 1.0f / mCurrentBitmap.getHeight();
                if (imageRatio > parentView.getWidth() * 1.0f / parentView.getHeight()) {
                    params.width = parentView.getWidth();
                    params.height = (int) (parentView.getWidth() / imageRatio);
                } else {
                    params.height = parentView.getHeight();
                    params.width = (int) (parentView.getHeight() * imageRatio);
                }
                parentView.setLayoutParams(params);
                originalView.setImageBitmap(mCurrentBitmap);
                mDrawView.setDrawEnable(true);
            }
        });
        // Only seeds mPenColor; the DrawView's actual pen color is set by the DoodlePenAdapter
        // constructor further down.
        mPenColor = mActivity.getResources().getColor(R.color.color_picker_preset_color8);
        // Default size progress is 50; through the mapping below this gives a pen width of
        // (int)(0.5*20+2) = 12.
        mPenSize = 50;
        // Maps progress 0..100 to a pen width of 2..22
        int penSize = (int) (50 / 100f * (22f - 2f) + 2f);
        mDrawView.setPenSize(penSize);
        mDrawView.setOnPathStackChanged(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
        mDoodleUndoBtn = view.findViewById(R.id.doodle_undo_btn);
        mDoodleUndoBtn.setOnClickListener(this);
        // Undo and redo start disabled and dimmed to 0.4 alpha; onPathStackChanged updates them
        // whenever the DrawView's stacks change.
        mDoodleUndoBtn.setAlpha(0.4f);
        mDoodleUndoBtn.setEnabled(false);
        mDoodleRedoBtn = view.findViewById(R.id.doodle_redo_btn);
        mDoodleRedoBtn.setOnClickListener(this);
        mDoodleRedoBtn.setAlpha(0.4f);
        mDoodleRedoBtn.setEnabled(false);

        // The seek bar edits either size or opacity; every handler decides which one by comparing
        // tvAdjustType's text with the size string.
        tvAdjustType = view.findViewById(R.id.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = view.findViewById(R.id.tv_progress_size);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        tvAdjustType = view.findViewById(R.id.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = view.findViewById(R.id.tv_progress_size);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);



        // The eraser's on/off state lives in the view's selected flag, which onClick and both
        // holder classes read and reset.
        doodleEraser = view.findViewById(R.id.doodle_eraser);
        doodleEraser.setOnClickListener(this);
        doodleEraser.setSelected(false);

        RecyclerView recyclerView = view.findViewById(R.id.doodle_pen_recycler_view);
        int spacing = mActivity.getResources().getDimensionPixelSize(R.dimen.color_item_space);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(spacing, true, false);
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter constructor sets mCurrentSelectColorIndex to 8 and applies that color to the
        // DrawView, so the scroll call below already uses index 8.
        mDoodlePenAdapter = new DoodlePenAdapter();
        recyclerView.setAdapter(mDoodlePenAdapter);
        linearLayoutManager.scrollToPositionWithOffset(mCurrentSelectColorIndex, 0);
        int space = DensityUtils.dp2px(mActivity, 8);

        recyclerView = view.findViewById(R.id.doodle_type_recycler_view);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(mDoodleTypeAdapter = new DoodleTypeAdapter());
        LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // If the type list is narrower than the screen, it is centered horizontally.
        if (parameter.width < ScreenUtil.getScreenWidth(mActivity)) {
            parameter.gravity = Gravity.CENTER_HORIZONTAL;
            recyclerView.setLayoutParams(parameter);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            mActivity.onBackPressed();
        } else if (id == R.id.doodle_undo_btn) {
            mDrawView.undo();
        } else if (id == R.id.doodle_redo_btn) {
            mDrawView.redo();
        } else if (id == R.id.ok_btn) {
            // Processing is switched on here and switched off in the UI-thread callback posted
            // below.
            mActivity.processing(true);
            // The result has the same size and config as the source bitmap. The views are drawn
            // into it here, on the UI thread that owns them.
            final Bitmap result = Bitmap.createBitmap(mCurrentBitmap.getWidth(),
                    mCurrentBitmap.getHeight(), mCurrentBitmap.getConfig());
            // Maps view pixels to bitmap pixels. For example, a 4000-wide bitmap in a 1080-wide
            // container gives about 3.70. Because the container's height was derived from the same
            // aspect ratio, one factor fits both axes, and the result holds the image plus the
            // strokes at full resolution.
            float scale = mCurrentBitmap.getWidth() * 1.0f / parentView.getWidth();
            Canvas canvas = new Canvas(result);
            canvas.scale(scale, scale);
            parentView.draw(canvas);
            // The task given to BackgroundExecutor only posts back to the UI thread, where
            // processing ends, the result goes to the activity and the fragment is left through
            // onBackPressed.
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            mActivity.onBitmapChanged(result);
                            mActivity.onBackPressed();
                        }
                    });
                }
            });
        } else if (id == R.id.tv_adjust_type) {
            // The popup is created once and reused. Its listener flips the label first and then
            // restores the saved progress for the new mode. As a result, the onProgressChanged
            // call caused by setProgress (fired when the value differs) writes into the new mode's
            // field and reapplies it to the DrawView.
            if (doodleAdjustTypePopup == null) {
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity,
                        new DoodleAdjustTypePopup.OnChangeListener() {
                            @Override
                            public void onChange() {
                                if (tvAdjustType.getText()
                                        .equals(mActivity.getString(R.string.size))) {
                                    tvAdjustType.setText(mActivity.getString(R.string.photoeditor_opacity));
                                    seekBar.setProgress(mPenOpacity);

                                } else {
                                    tvAdjustType.setText(mActivity.getString(R.string.size));
                                    seekBar.setProgress(mPenSize);
                                }
                            }
                        });
            }
            // Before showing, the popup is told which mode is currently active.
            if (tvAdjustType.getText()
                    .equals(mActivity.getString(R.string.size))) {
                doodleAdjustTypePopup.setText(mActivity.getString(R.string.size));
            } else {
                doodleAdjustTypePopup.setText(mActivity.getString(R.string.photoeditor_opacity));
            }
            doodleAdjustTypePopup.show(v);
        } else if(id == R.id.doodle_eraser) {
            // Turning the eraser on sets the type index to -1, which clears every type border.
            // Tapping the eraser while it is already selected does nothing; only picking a color
            // or a type turns it off.
            if (!doodleEraser.isSelected()) {
                doodleEraser.setSelected(true);
                mDrawView.setPenStyle(DrawView.PenStyle.ERASER);
                mCurrentSelectTypeIndex = -1;
                mDoodleTypeAdapter.notifyCheckChanged();
            }
        }
    }

    @Override
    public void onPathStackChanged(int undoNum, int redoNum) {
        mDoodleUndoBtn.setAlpha(undoNum > 0 ? 1f : 0.4f);
        mDoodleUndoBtn.setEnabled(undoNum > 0);
        mDoodleRedoBtn.setAlpha(redoNum > 0 ? 1f : 0.4f);
        mDoodleRedoBtn.setEnabled(redoNum > 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the raw progress, not the mapped pen width.
        tvProgressSize.setText(String.valueOf(progress));
        if (tvAdjustType.getText()
                .equals(mActivity.getString(R.string.size))) {
            mPenSize = progress;
            // Example: progress 75 gives (int)(0.75*20+2) = 17 for the DrawView. The preview gets
            // the same value as dp converted to pixels, not truncated first, so the two can
            // differ.
            int penSize = (int) (mPenSize / 100f * (22f - 2f) + 2f);
            mDrawView.setPenSize(penSize);
            doodlePenPreviewView.setPaintStrokeWidth(DensityUtils.dp2px(mActivity,
                    mPenSize / 100f * (22f - 2f) + 2f));
        } else {
            mPenOpacity = progress;
            // Opacity progress goes to the DrawView unchanged, on its 0..100 scale.
            mDrawView.setPenAlpha(mPenOpacity);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The pen preview is shown only while dragging in size mode and is hidden again in
        // onStopTrackingTouch.
        if (tvAdjustType.getText()
                .equals(mActivity.getString(R.string.size))) {
            doodlePenPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText()
                .equals(mActivity.getString(R.string.size))) {
            doodlePenPreviewView.setVisibility(View.GONE);
        }

    }

    /**
     * Palette adapter backed by a color resource array. Its constructor also picks index 8 as the
     * default and pushes that color to the DrawView, so it must run after mDrawView is found.
     */
    private class DoodlePenAdapter extends RecyclerView.Adapter<DoodlePenHold> {
        private final int[] colors;

        DoodlePenAdapter() {
            colors = mActivity.getResources().getIntArray(R.array.photoeditor_color_picker_colors);
            mCurrentSelectColorIndex = 8;
            mDrawView.setPenColor(colors[mCurrentSelectColorIndex]);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public DoodlePenHold onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoodlePenHold(LayoutInflater.from(mActivity).inflate(R.layout.doodle_pen_color_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(DoodlePenHold holder, int position) {
            holder.bind(position);
        }
    }

    private class DoodlePenHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mColorImg;

        DoodlePenHold(View itemView) {
            super(itemView);
            mColorImg = itemView.findViewById(R.id.color_item);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(mActivity,
                    R.drawable.shape_color_item_background);
            // LightingColorFilter(color, 0) multiplies the shape's RGB channels by the palette
            // color and adds nothing, which tints one shared background shape per item.
            drawable.setColorFilter(new LightingColorFilter(mDoodlePenAdapter.colors[position], 0));
            mColorImg.setBackground(drawable);
            if (mCurrentSelectColorIndex == position) {
                mColorImg.setImageResource(R.drawable.vector_check);
            } else {
                mColorImg.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The old position is refreshed so its check mark clears, then the new position is
            // refreshed so it gains one.
            mDoodlePenAdapter.notifyItemChanged(mCurrentSelectColorIndex);
            mCurrentSelectColorIndex = getAdapterPosition();
            mDoodlePenAdapter.notifyItemChanged(mCurrentSelectColorIndex);
            mPenColor = mDoodlePenAdapter.colors[mCurrentSelectColorIndex];
            mDrawView.setPenColor(mPenColor);
            // Picking a color while erasing switches back to the plain pen, selects type 0 and
            // turns the eraser off.
            if (mDrawView.getPenStyle() == DrawView.PenStyle.ERASER) {
                mDrawView.setPenStyle(DrawView.PenStyle.PEN);
                mCurrentSelectTypeIndex = 0;
                mDoodleTypeAdapter.notifyCheckChanged();
                doodleEraser.setSelected(false);
            }
        }
    }

    /**
     * Pen-type adapter; its icons come from ResourceLists.getDoodleIcons, and their order must
     * match the position switch in DoodleTypeHold.onClick.
     */
    private class DoodleTypeAdapter extends RecyclerView.Adapter<DoodleTypeHold> {
        private final int[] typeIcons;
        private Drawable selectedBorder;

        DoodleTypeAdapter() {
            typeIcons = ResourceLists.getDoodleIcons();
            selectedBorder = androidx.core.content.ContextCompat.getDrawable(mActivity, R.drawable.selector_border_radius);
        }

        private void notifyCheckChanged() {
            // Sends a "check" payload to every item, so only the selection borders are redrawn and
            // the icons are not rebound.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return typeIcons.length;
        }

        @Override
        public DoodleTypeHold onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoodleTypeHold(LayoutInflater.from(mActivity).inflate(R.layout.item_doodle_type,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(DoodleTypeHold holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(DoodleTypeHold holder, int position, List<Object> payloads) {
            // An empty payload list falls back to the full two-argument bind; any payload only
            // refreshes the border.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }
    }

    private class DoodleTypeHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private SquareFrameLayout frameLayout;

        DoodleTypeHold(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frame);
            thumb = itemView.findViewById(R.id.thumb);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            thumb.setImageResource(mDoodleTypeAdapter.typeIcons[position]);
            this.refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Positions 0 to 6 map to pen styles. Any other position leaves the style unchanged
            // but still becomes the selected index below.
            switch (position) {
                case 0:
                    mDrawView.setPenStyle(DrawView.PenStyle.PEN);
                    break;
                case 1:
                    mDrawView.setPenStyle(DrawView.PenStyle.DASH);
                    break;
                case 2:
                    mDrawView.setPenStyle(DrawView.PenStyle.BLUR);
                    break;
                case 3:
                    mDrawView.setPenStyle(DrawView.PenStyle.LINE);
                    break;
                case 4:
                    mDrawView.setPenStyle(DrawView.PenStyle.RECT);
                    break;
                case 5:
                    mDrawView.setPenStyle(DrawView.PenStyle.OVAL);
                    break;
                case 6:
                    mDrawView.setPenStyle(DrawView.PenStyle.ARROW);
                    break;
                default:
                    break;
            }
            // Choosing any pen type turns the eraser off.
            if (doodleEraser.isSelected()) {
                doodleEraser.setSelected(false);
            }
            mCurrentSelectTypeIndex = position;
            mDoodleTypeAdapter.notifyCheckChanged();
        }

        void refreshCheckState(int position) {
            // Only the item whose position equals mCurrentSelectTypeIndex gets the border; the -1
            // set by the eraser matches no item.
            frameLayout.setForeground(mCurrentSelectTypeIndex == position ? mDoodleTypeAdapter.selectedBorder : null);
        }
    }
}
