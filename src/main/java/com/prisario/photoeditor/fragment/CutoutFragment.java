/*
 * Lets the user cut part of the editor's current bitmap out either by painting a path (cutout
 * mode) or by placing a shape (shape mode). The result can go back to the hosting activity or be
 * written to storage as a PNG sticker. onCreateView wires every control to this fragment and hands
 * the activity's bitmap to CutoutView, and onClick routes every button press. Bitmap creation and
 * saving run through BackgroundExecutor, and their results come back through runOnUiThread.
 * currentSelectView decides the active mode, and a per-mode flag records whether that mode's
 * current result has already been saved.
 */
package com.prisario.photoeditor.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.app.editor.resource.sticker.event.ConfigHolder;
import org.greenrobot.eventbus.EventBus;
import common.app.editor.view.drawable.ActivityBackgroundDrawable;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.CutoutPenPreviewView;
import com.prisario.photoeditor.myview.editor.cutout.CutoutShape;
import com.prisario.photoeditor.myview.editor.cutout.CutoutView;
import com.prisario.photoeditor.myview.editor.cutout.ShapeView;
import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.popup.CutoutAdjustTypePopup;
import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.StoragePaths;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * One instance serves as click, seek bar and CutoutView callback listener, so every control
 * reports back to the same fields.
 */
public class CutoutFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CutoutView.PathStackChangeListener,
        CutoutView.ShapeLocationChangeListener {

    private ImageView undoBtn;
    private ImageView redoBtn;
    private ImageView saveStickerBtn;
    private LinearLayout layoutSaveStickerTips;
    private ImageView switchBtn;
    private TextView tvAdjustType;
    private TextView tvProgressSize;
    private AppCompatSeekBar seekBar;
    private CutoutView cutoutView;
    private CutoutPenPreviewView cutoutPenPreviewView;

    private LinearLayout layoutCutout;
    private RecyclerView recyclerView;

    private LinearLayout cutoutBtn;
    private LinearLayout shapeBtn;

    /**
     * After onCreateView this holds either cutoutBtn or shapeBtn, and onClick compares it by
     * reference to pick the mode and the save flag to clear.
     */
    private View currentSelectView;
    private ShapeAdapter adapter;

    private CutoutAdjustTypePopup cutoutAdjustTypePopup;

    private PhotoEditorActivity mActivity;
    /**
     * Set from the activity in onCreateView and passed unchanged to CutoutView, which produces the
     * output via createBitmap.
     */
    private Bitmap mCurrentBitmap;

    /**
     * Shape highlighted in the shape list, starting at SHAPE_ONE; only ShapeHolder.onClick changes
     * it, and refreshCheckState compares each item against it.
     */
    private CutoutShape currentShape = CutoutShape.SHAPE_ONE;

    /**
     * True while the current cutout result has not been saved as a sticker; cleared on save, set
     * again by onPathStackChange.
     */
    private boolean cutoutCanSaveSticker = true;
    /**
     * Same rule for shape mode; set again by onShapeLocationChange.
     */
    private boolean shapeCanSaveSticker = true;

    /**
     * Null until the tip is shown; drives the tip's vertical bob and is dropped in onDestroyView.
     */
    private ValueAnimator animator;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be PhotoEditorActivity, otherwise this cast throws ClassCastException.
        mActivity = (PhotoEditorActivity) activity;
    }

    /**
     * The layout must contain btn_icon and btn_name views; icon and title are resource ids, not
     * literal values.
     */
    private void setupImageBtn(LinearLayout layout, int icon, int title) {
        AppCompatImageView image = (AppCompatImageView) layout.findViewById(R.id.btn_icon);
        image.setImageResource(icon);
        TextView text = (TextView) layout.findViewById(R.id.btn_name);
        text.setText(title);
    }

    private void showSaveStickerTips(boolean show) {
        if (show) {
            // The tip appears only while the preference is still true, and it is cleared right
            // after showing, so the tip shows at most once.
            if (!CameraPrefs.getInstance().isShowSaveStickerTips()) {
                return;
            }
            layoutSaveStickerTips.setVisibility(View.VISIBLE);

            layoutSaveStickerTips.setBackground(new ActivityBackgroundDrawable(mActivity));

            // Moves the tip between 0 and 10 pixels down, 500 ms each way in REVERSE mode; 10000
            // repeats keep it moving for about 83 minutes unless cancelled.
            animator = ValueAnimator.ofInt(0, 10);
            animator.setRepeatCount(10000);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translationY = (int) animation.getAnimatedValue();
                    layoutSaveStickerTips.setTranslationY(translationY);
                }
            });
            animator.start();

            CameraPrefs.getInstance().setShowSaveStickerTips(false);
        } else {
            // Hiding also clears the preference, so dismissing the tip or saving a sticker stops
            // it from showing again.
            CameraPrefs.getInstance().setShowSaveStickerTips(false);
            layoutSaveStickerTips.setVisibility(View.GONE);
            // The animator is still null when the tip was never shown because the preference was
            // already false.
            if (animator != null) {
                animator.cancel();
                animator.removeAllListeners();
            }
        }
    }

    /**
     * A LightingColorFilter with multiply 0 turns every pixel into the add colour, so the old
     * button's icon becomes solid white and the new one solid this_blue; either view may be null.
     */
    public void changeSelectView(View oldView, View newView) {
        if (oldView != null) {
            ImageView oldImage = (ImageView) oldView.findViewById(R.id.btn_icon);
            oldImage.setColorFilter(new LightingColorFilter(0x00000000, 0xffffffff));
            TextView oldText = (TextView) oldView.findViewById(R.id.btn_name);
            oldText.setTextColor(0xffffffff);
        }
        if (newView != null) {
            ImageView newImage = (ImageView) newView.findViewById(R.id.btn_icon);
            newImage.setColorFilter(
                    new LightingColorFilter(0x00000000, ContextCompat.getColor(mActivity, R.color.this_blue)));
            TextView newText = (TextView) newView.findViewById(R.id.btn_name);
            newText.setTextColor(ContextCompat.getColor(mActivity, R.color.this_blue));
        }
        currentSelectView = newView;
    }

    /**
     * Runs on the background thread; the file name is the current time in milliseconds with no
     * extension, inside the CustomSticker storage folder, which is created if absent.
     */
    protected String getStickerOutputPath() {
        String name = String.valueOf(System.currentTimeMillis());
        String dirPath = StoragePaths.getAppStoragePath("CustomSticker");

        File outputFile = new File(dirPath, name);
        File outputDir = outputFile.getParentFile();
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        return outputFile.getPath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                break;
            case R.id.ok_btn:
                // Shows the busy state, builds the bitmap off the main thread, then clears the
                // busy state, hands the bitmap to the activity and leaves the screen, in that
                // order.
                mActivity.processing(true);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = cutoutView.createBitmap();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.processing(false);
                                mActivity.onBitmapChanged(bitmap);
                                mActivity.onBackPressed();
                            }
                        });
                    }
                });
                break;
            case R.id.undo_btn:
                cutoutView.undo();
                break;
            case R.id.redo_btn:
                cutoutView.redo();
                break;
            case R.id.save_sticker_btn:
                // The active mode's flag is cleared and the button disabled before the work
                // starts, so repeated taps cannot start a second save of the same result.
                if (currentSelectView == cutoutBtn) {
                    cutoutCanSaveSticker = false;
                } else {
                    shapeCanSaveSticker = false;
                }
                saveStickerBtn.setEnabled(false);
                showSaveStickerTips(false);
                mActivity.processing(true);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = cutoutView.createBitmap();
                        final String output = getStickerOutputPath();
                        BitmapSaver.saveBitmap(bitmap, new File(output),
                                Bitmap.CompressFormat.PNG, false);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.processing(false);
                                ToastUtils.show(mActivity,
                                        mActivity.getString(R.string.save));
                                // After the PNG is written, EventBus subscribers receive a freshly
                                // created ConfigHolder.
                                EventBus.getDefault().post(ConfigHolder.create());
                            }
                        });
                    }
                });
                break;
            case R.id.layout_save_sticker_tips:
                showSaveStickerTips(false);
                break;
            case R.id.cutout_btn:
                // Both mode buttons call the same switchModel(), so this early return keeps it
                // from running when the tapped mode is already selected.
                if (currentSelectView == cutoutBtn) return;
                changeSelectView(currentSelectView, cutoutBtn);
                undoBtn.setVisibility(View.VISIBLE);
                redoBtn.setVisibility(View.VISIBLE);
                layoutCutout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so the
                // controls do not shift when modes change.
                recyclerView.setVisibility(View.INVISIBLE);
                cutoutView.switchModel();
                // Restores the save button's state for the mode being entered, since each mode
                // keeps its own flag.
                saveStickerBtn.setEnabled(cutoutCanSaveSticker);
                break;
            case R.id.shape_btn:
                if (currentSelectView == shapeBtn) return;
                changeSelectView(currentSelectView, shapeBtn);
                undoBtn.setVisibility(View.INVISIBLE);
                redoBtn.setVisibility(View.INVISIBLE);
                layoutCutout.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                cutoutView.switchModel();
                saveStickerBtn.setEnabled(shapeCanSaveSticker);
                break;
            case R.id.switch_btn:
                // The button's selected state is flipped together with switchAction so the icon
                // follows CutoutView's current action.
                switchBtn.setSelected(!switchBtn.isSelected());
                cutoutView.switchAction();
                break;
            case R.id.tv_adjust_type:
                // Created once and reused. Its listener flips the label between size and shadow
                // degree and loads the matching CutoutView value minus one, because CutoutView
                // values start at 1 and the seek bar at 0. For example, a width value of 5 sets
                // progress 4, and the label shows 5.
                if (cutoutAdjustTypePopup == null) {
                    cutoutAdjustTypePopup = new CutoutAdjustTypePopup(mActivity, new CutoutAdjustTypePopup.OnTypeChangeListener() {
                        @Override
                        public void onChange() {
                            if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
                                tvAdjustType.setText(mActivity.getString(R.string.photoeditor_text_shadow_degree));
                                // setProgress calls onProgressChanged with fromUser false, which
                                // only refreshes the number label.
                                seekBar.setProgress(cutoutView.getPaintBlurProgress() - 1);
                            } else {
                                tvAdjustType.setText(mActivity.getString(R.string.size));
                                seekBar.setProgress(cutoutView.getPaintWidthProgress() - 1);
                            }
                        }
                    });
                }
                // The popup is told the current adjust type each time before it opens.
                if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
                    cutoutAdjustTypePopup.setText(mActivity.getString(R.string.size));
                } else {
                    cutoutAdjustTypePopup.setText(mActivity.getString(R.string.photoeditor_text_shadow_degree));
                }
                cutoutAdjustTypePopup.show(v);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cutout, null);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);

        undoBtn = view.findViewById(R.id.undo_btn);
        redoBtn = view.findViewById(R.id.redo_btn);
        saveStickerBtn = view.findViewById(R.id.save_sticker_btn);
        layoutSaveStickerTips = view.findViewById(R.id.layout_save_sticker_tips);
        switchBtn = view.findViewById(R.id.switch_btn);
        tvAdjustType = view.findViewById(R.id.tv_adjust_type);
        tvProgressSize = view.findViewById(R.id.tv_progress_size);
        seekBar = view.findViewById(R.id.seekBar);

        cutoutView = view.findViewById(R.id.cutoutView);
        cutoutPenPreviewView = view.findViewById(R.id.penPreviewView);

        layoutCutout = view.findViewById(R.id.layout_cutout);
        recyclerView = view.findViewById(R.id.shape_recyclerView);

        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        saveStickerBtn.setOnClickListener(this);
        layoutSaveStickerTips.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        tvAdjustType.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // 10 dp converted to pixels is used for both the item spacing and the list's outer
        // padding.
        int padding = DensityUtils.dp2px(mActivity, 10.0f);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShapeAdapter(mActivity);
        recyclerView.setAdapter(adapter);

        cutoutBtn = view.findViewById(R.id.cutout_btn);
        cutoutBtn.setOnClickListener(this);
        setupImageBtn(cutoutBtn, R.drawable.vector_cutout, R.string.photoeditor_cutout);

        shapeBtn = view.findViewById(R.id.shape_btn);
        shapeBtn.setOnClickListener(this);
        setupImageBtn(shapeBtn, R.drawable.vector_shape, R.string.photoeditor_shape);

        currentSelectView = cutoutBtn;
        changeSelectView(null, cutoutBtn);

        cutoutView.setOnPathStackChangeListener(this);
        cutoutView.setOnShapeLocationChangeListener(this);
        // Sets the starting state: undo and redo disabled and dimmed, save sticker enabled.
        onPathStackChange(0, 0);

        mCurrentBitmap = mActivity.getCurrentBitmap();
        cutoutView.setBitmap(mCurrentBitmap);

        // Shows the tip only if the preference still allows it.
        showSaveStickerTips(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the bobbing and drops the listener that moves the tip view, so no update reaches
        // the destroyed view; nulling it lets a later show create a new animator.
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPathStackChange(int undoCount, int redoCount) {
        undoBtn.setEnabled(undoCount > 0);
        // Disabled buttons are dimmed to 40% opacity.
        undoBtn.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
        redoBtn.setEnabled(redoCount > 0);
        redoBtn.setAlpha(redoCount > 0 ? 1.0f : 0.4f);

        // Any change to the path stack counts as new cutout content, so saving is allowed again.
        cutoutCanSaveSticker = true;
        saveStickerBtn.setEnabled(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows progress plus one, so the seek range maps to values starting at 1:
        // progress 0 shows 1.
        tvProgressSize.setText(String.valueOf(progress + 1));
        // Programmatic updates from the popup listener stop here, so CutoutView is changed only by
        // the user dragging.
        if (!fromUser) {
            return;
        }
        // The label text decides whether the bar adjusts the brush width or the blur.
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            cutoutView.setPaintWidthProgress(progress + 1);
            // The preview gets the width CutoutView computed from the progress, not the raw
            // progress value.
            cutoutPenPreviewView.setPaintStrokeWidth(cutoutView.getPaintCurrentWidth());
        } else {
            cutoutView.setPaintBlurProgress(progress + 1);
            cutoutPenPreviewView.setPenBlurDegree(cutoutView.getPaintCurrentBlur());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The pen preview is visible only while the thumb is being dragged.
        cutoutPenPreviewView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        cutoutPenPreviewView.setVisibility(View.GONE);
    }

    @Override
    public void onShapeLocationChange() {
        shapeCanSaveSticker = true;
        saveStickerBtn.setEnabled(true);
    }

    private class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {
        /**
         * One item per CutoutShape constant, in declaration order.
         */
        private List<CutoutShape> shapes = Arrays.asList(CutoutShape.values());
        private LayoutInflater inflater;

        public ShapeAdapter(Activity context) {
            inflater = context.getLayoutInflater();
        }

        // The "check" payload only refreshes the selection state of each item
        private void notifyCheckChanged() {
            // The range covers every item, so each bound holder rechecks against currentShape.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return shapes == null ? 0 : shapes.size();
        }

        @Override
        public void onBindViewHolder(ShapeHolder holder, int position) {
            holder.bind(shapes.get(position));
        }

        @Override
        public void onBindViewHolder(ShapeHolder holder, int position, List<Object> payloads) {
            // With no payload, the base class falls through to the two-argument bind for a full
            // rebind; with the check payload only the selection is refreshed, and the shape is not
            // set again.
            if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads);
            else holder.refreshCheckState();
        }

        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is not attached here because RecyclerView adds it to the parent itself.
            return new ShapeHolder(inflater.inflate(R.layout.item_shape, parent, false));
        }
    }

    /**
     * Inner class that reads and writes the fragment's currentShape, adapter and cutoutView
     * directly.
     */
    private class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShapeView shapeView;

        public ShapeHolder(View itemView) {
            super(itemView);
            shapeView = itemView.findViewById(R.id.shapeView);
            itemView.setOnClickListener(this);
        }

        public void bind(CutoutShape shape) {
            shapeView.setShapeEnum(shape);
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Compares against the shape CutoutView already uses, so tapping the active shape does
            // nothing.
            if (cutoutView.getShapeEnum() == shapeView.getShapeEnum()) return;
            // currentShape must change before notifyCheckChanged so the rebinds see the new
            // selection; then CutoutView gets the shape and saving is re-enabled.
            currentShape = shapeView.getShapeEnum();
            adapter.notifyCheckChanged();
            cutoutView.setShapeEnum(currentShape);
            onShapeLocationChange();
        }

        public void refreshCheckState() {
            // Highlights this item only when it holds the shape stored in currentShape.
            shapeView.setSelect(currentShape == shapeView.getShapeEnum());
        }
    }
}
