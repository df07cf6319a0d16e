/*
 * Lets the user cut out part of an image passed by path in the launching intent, then saves the
 * result and returns its path. Glide decodes the image at the export resolution and hands it to
 * CutoutView. There the user either edits with a brush (undo, redo, size and shadow degree from
 * the seek bar) or picks a shape from the horizontal list. On OK, CutoutView renders the result on
 * a background thread, it is saved as PNG, and the path goes back through setResult.
 * processing(true/false) brackets the load and the save, blocking touches while the spinner runs.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.utils.AppUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.myview.CutoutPenPreviewView;
import com.prisario.photoeditor.myview.editor.cutout.CutoutShape;
import com.prisario.photoeditor.myview.editor.cutout.CutoutView;
import com.prisario.photoeditor.myview.editor.cutout.ShapeView;
import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.popup.CutoutAdjustTypePopup;
import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.StoragePaths;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class CutoutActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CutoutView.PathStackChangeListener {

    /**
     * Folder for results of TYPE_CUTOUT_IMAGE; any other type is saved under the CustomSticker
     * storage path instead (see getOutputPath).
     */
    public static final String OUTPUT_DIR = StoragePaths.getAppStoragePath("/Cutout");

    /**
     * 本地图片路径
     */
    public static final String CUTOUT_PATH = "CUTOUT_PATH";
    /**
     * 抠图类型 0：图片抠图 1：贴纸抠图
     */
    public static final String CUTOUT_TYPE = "CUTOUT_TYPE";
    /**
     * Values of the CUTOUT_TYPE extra; getOutputPath only tests for TYPE_CUTOUT_IMAGE, so any
     * other value is treated like a sticker.
     */
    public static final int TYPE_CUTOUT_IMAGE = 0;
    public static final int TYPE_CUTOUT_STICKER = 1;

    private ImageView undoBtn;
    private ImageView redoBtn;
    private ImageView switchBtn;
    private TextView tvAdjustType;
    private TextView tvProgressSize;
    private AppCompatSeekBar seekBar;
    private CutoutView cutoutView;
    private CutoutPenPreviewView cutoutPenPreviewView;
    private LinearLayout layoutCutout;
    private RecyclerView recyclerView;

    private CutoutAdjustTypePopup cutoutAdjustTypePopup;
    private LinearLayout shapeBtn;
    private LinearLayout cutoutBtn;
    /**
     * Whichever of cutoutBtn or shapeBtn is highlighted; onClick compares against it so pressing
     * the active mode button again does nothing.
     */
    private View currentSelectView;

    private Bitmap mCurrentBitmap;
    private CircularProgressDrawable mProgressDrawable;
    /**
     * Shape shown as checked in the list; ShapeHolder.onClick writes it and refreshCheckState
     * reads it for every visible item.
     */
    private CutoutShape currentShape = CutoutShape.SHAPE_ONE;
    private ShapeAdapter adapter;
    /**
     * Copied from the CUTOUT_TYPE extra in bindView; decides the output folder when saving.
     */
    private int openType;

    /**
     * LightingColorFilter multiplies RGB by the first argument and adds the second, so a zero
     * multiplier turns the icon a flat white (unselected) or this_blue (selected) while keeping
     * its alpha; either argument may be null to skip that half.
     */
    public void changeSelectView(View lastSelectView, View currentSelectView) {
        if (lastSelectView != null) {
            ((ImageView) lastSelectView.findViewById(R.id.btn_icon)).setColorFilter(new LightingColorFilter(0x00000000, 0xffffffff));
            ((TextView) (lastSelectView.findViewById(R.id.btn_name))).setTextColor(0xffffffff);
        }

        if (currentSelectView != null) {
            ((ImageView) currentSelectView.findViewById(R.id.btn_icon)).setColorFilter(new LightingColorFilter(0x00000000, ContextCompat.getColor(this, R.color.this_blue)));
            ((TextView) (currentSelectView.findViewById(R.id.btn_name))).setTextColor(ContextCompat.getColor(this, R.color.this_blue));
        }

        this.currentSelectView = currentSelectView;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        ScreenUtils.applyTopPadding(this, findViewById(R.id.toolbar));

        // The type defaults to an image cutout when the caller gives none.
        final String imagePath = getIntent().getStringExtra(CUTOUT_PATH);
        openType = getIntent().getIntExtra(CUTOUT_TYPE, TYPE_CUTOUT_IMAGE);
        if (imagePath == null) {
            finish();
        }
        // Must be created before the first processing() call below, which starts and stops this
        // drawable.
        mProgressDrawable = PhotoUtils.createProgressDrawable(this);
        findViewById(R.id.process_progress).setBackground(mProgressDrawable);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        undoBtn = findViewById(R.id.undo_btn);
        redoBtn = findViewById(R.id.redo_btn);
        switchBtn = findViewById(R.id.switch_btn);
        tvAdjustType = findViewById(R.id.tv_adjust_type);
        tvProgressSize = findViewById(R.id.tv_progress_size);
        seekBar = findViewById(R.id.seekBar);
        cutoutView = findViewById(R.id.cutoutView);
        cutoutPenPreviewView = findViewById(R.id.penPreviewView);
        layoutCutout = findViewById(R.id.layout_cutout);
        recyclerView = (RecyclerView) findViewById(R.id.shape_recyclerView);

        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        tvAdjustType.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // 10dp in pixels, used both as item spacing and as edge spacing for the shape list.
        int spaceSize = DensityUtils.dp2px(this, 10.0f);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spaceSize, true, false, spaceSize, spaceSize));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShapeAdapter(this);
        recyclerView.setAdapter(adapter);

        cutoutBtn = (LinearLayout) findViewById(R.id.cutout_btn);
        cutoutBtn.setOnClickListener(this);
        setupImageBtn(cutoutBtn, R.drawable.vector_cutout, R.string.photoeditor_cutout);
        shapeBtn = (LinearLayout) findViewById(R.id.shape_btn);
        shapeBtn.setOnClickListener(this);
        setupImageBtn(shapeBtn, R.drawable.vector_shape, R.string.photoeditor_shape);

        // Starts in brush mode, matching the layout where the shape list is not the visible panel.
        changeSelectView(null, cutoutBtn);
        currentSelectView = cutoutBtn;
        cutoutView.setOnPathStackChangeListener(this);
        // Seeds the undo/redo buttons as disabled and dimmed to 0.4 alpha before any stroke
        // exists; the listener set just above keeps them in step afterwards.
        onPathStackChange(0, 0);
        // Touches stay blocked until Glide delivers the bitmap or fails.
        processing(true);
        // Used as both the requested width and height of the decode target, so the image is sized
        // against a square of this many pixels.
        int exportResolution = CameraPrefs.getInstance().getExportResolution();

        // skipMemoryCache keeps the decoded bitmap out of Glide's memory cache, and ARGB_8888
        // gives a bitmap with an alpha channel for the transparent cut-out areas.
        Glide.with(this).asBitmap().load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888).into(new SimpleTarget<Bitmap>(exportResolution, exportResolution) {

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failed decode closes the screen without setting a result.
                finish();
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The bitmap is only given to CutoutView once decoded; touches are released only
                // after that.
                mCurrentBitmap = resource;
                cutoutView.setBitmap(mCurrentBitmap);
                processing(false);
            }
        });
    }

    private void setupImageBtn(LinearLayout view, int iconResId, int textResId) {
        ((AppCompatImageView) view.findViewById(R.id.btn_icon)).setImageResource(iconResId);
        ((TextView) view.findViewById(R.id.btn_name)).setText(textResId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cutout;
    }

    /**
     * Builds a file name from the current milliseconds with no extension, in the image or sticker
     * folder chosen by openType. For example, a clock value of 12345 gives OUTPUT_DIR/12345 for
     * image cutouts. Missing parent folders are created before the save writes there.
     */
    protected String getOutputPath() {
        File outFile;
        String name = String.valueOf(System.currentTimeMillis());
        if (openType == TYPE_CUTOUT_IMAGE) {
            outFile = new File(OUTPUT_DIR, name);
        } else {
            outFile = new File(StoragePaths.getAppStoragePath("CustomSticker"), name);
        }
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return outFile.getPath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.ok_btn:
                // Touch is blocked for the whole render-and-save; the matching processing(false)
                // runs on the UI thread once the file is written.
                processing(true);

                // Rendering the cutout and encoding the PNG run off the main thread; the result is
                // posted back because setResult, the window flags and finishing must happen on the
                // UI thread.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = cutoutView.createBitmap();
                        final String outputPath = getOutputPath();
                        // PNG keeps the transparency produced by the cutout.
                        BitmapSaver.saveBitmap(bitmap, new File(outputPath), Bitmap.CompressFormat.PNG, false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                                Intent intent = new Intent();
                                // The same CUTOUT_PATH key that brought the input path carries the
                                // saved file path back to the caller.
                                intent.putExtra(CutoutActivity.CUTOUT_PATH, outputPath);
                                setResult(RESULT_OK, intent);
                                AndroidUtil.end(CutoutActivity.this);
                            }
                        });
                    }
                });

                break;
            case R.id.redo_btn:
                cutoutView.redo();
                break;
            case R.id.undo_btn:
                cutoutView.undo();
                break;
            case R.id.switch_btn:
                // The button's selected state is flipped on each press, together with the
                // cutoutView.switchAction() call below.
                switchBtn.setSelected(!switchBtn.isSelected());
                cutoutView.switchAction();
                break;
            case R.id.cutout_btn:
                // switchModel() is called once for every real mode change, so a press on the mode
                // already active returns early instead of calling it again.
                if (currentSelectView == cutoutBtn) return;
                changeSelectView(currentSelectView, cutoutBtn);
                undoBtn.setVisibility(View.VISIBLE);
                redoBtn.setVisibility(View.VISIBLE);
                layoutCutout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                cutoutView.switchModel();
                break;
            case R.id.shape_btn:
                if (currentSelectView == shapeBtn) return;
                changeSelectView(currentSelectView, shapeBtn);
                // Shape mode hides the undo/redo buttons and the brush controls and shows the
                // shape list; INVISIBLE rather than GONE keeps the toolbar layout from shifting.
                undoBtn.setVisibility(View.INVISIBLE);
                redoBtn.setVisibility(View.INVISIBLE);
                layoutCutout.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                cutoutView.switchModel();
                break;
            case R.id.tv_adjust_type:
                // Created once and reused. Its callback flips the label between size and shadow
                // degree and loads the matching brush value minus one into the seek bar, since the
                // bar shows progress + 1. For example, a width progress of 5 sets the bar to 4,
                // which displays 5.
                if (cutoutAdjustTypePopup == null) {
                    cutoutAdjustTypePopup = new CutoutAdjustTypePopup(this, new CutoutAdjustTypePopup.OnTypeChangeListener() {
                        @Override
                        public void onChange() {
                            // The label text itself is the state that decides whether the seek bar
                            // edits width or blur.
                            if (tvAdjustType.getText().equals(getString(R.string.size))) {
                                tvAdjustType.setText(getString(R.string.photoeditor_text_shadow_degree));
                                seekBar.setProgress(cutoutView.getPaintBlurProgress() - 1);
                            } else {
                                tvAdjustType.setText(getString(R.string.size));
                                seekBar.setProgress(cutoutView.getPaintWidthProgress() - 1);
                            }
                        }
                    });
                }
                // Passes the popup the adjustment type currently shown on the label.
                cutoutAdjustTypePopup.setText(tvAdjustType.getText().equals(getString(R.string.size)) ? getString(R.string.size) : getString(R.string.photoeditor_text_shadow_degree));
                cutoutAdjustTypePopup.show(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPathStackChange(int undoSize, int redoSize) {
        // Undo and redo are each enabled only when their stack is non-empty; 0.4 alpha marks a
        // disabled button.
        undoBtn.setEnabled(undoSize > 0);
        undoBtn.setAlpha(undoSize > 0 ? 1f : 0.4f);
        redoBtn.setEnabled(redoSize > 0);
        redoBtn.setAlpha(redoSize > 0 ? 1f : 0.4f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar position 0 maps to value 1, so brush values start at 1. Programmatic changes, such
        // as the popup switching type, only update the label and do not write the value back into
        // CutoutView.
        tvProgressSize.setText(String.valueOf(progress + 1));
        if (!fromUser) {
            return;
        }
        if (tvAdjustType.getText().equals(getString(R.string.size))) {
            // After the width or blur changes, the preview takes the resulting current width or
            // blur from CutoutView.
            cutoutView.setPaintWidthProgress(progress + 1);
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

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore all touches while the spinner runs. Each true
     * call needs a later false call, or the screen stays unresponsive.
     */
    public void processing(boolean processing) {
        if (processing) {
            mProgressDrawable.start();
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
        } else {
            mProgressDrawable.stop();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Lists every CutoutShape value in declaration order, one item per value.
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {

        private LayoutInflater inflater;
        private List<CutoutShape> shapes;

        public ShapeAdapter(Activity activity) {
            super();
            inflater = activity.getLayoutInflater();
            shapes = Arrays.asList(CutoutShape.values());
        }

        /**
         * The "check" payload asks each bound item to refresh only its selected state rather than
         * bind its shape again.
         */
        private void refreshCheckStates() {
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
            // With no payload, the call falls through to a full bind via super, which calls the
            // two-argument onBindViewHolder. Any non-empty payload only refreshes the check state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShapeHolder(inflater.inflate(R.layout.item_shape, parent, false));
        }
    }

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
            // A tap on the shape CutoutView already uses does nothing.
            if (cutoutView.getShapeEnum() == shapeView.getShapeEnum()) {
                return;
            }
            // currentShape is updated before the refresh, so every item compares against the new
            // shape and only the tapped one ends up selected.
            currentShape = shapeView.getShapeEnum();
            adapter.refreshCheckStates();
            cutoutView.setShapeEnum(currentShape);
        }

        public void refreshCheckState() {
            // Selected exactly when this item's shape equals currentShape.
            shapeView.setSelect(currentShape == shapeView.getShapeEnum() ? true : false);
        }
    }
}
