/*
 * Builds the bottom doodle menu for the template screen and ties it to a drawing surface, a title
 * bar (cancel, confirm, undo, redo) and a pen preview, all taken from the activity layout. The
 * constructor creates one DrawConfigure that both the draw view and the seek bar read and write,
 * then fills three horizontal lists for colors, bitmap styles and pens, whose picks go straight to
 * the draw view. The eraser button swaps in a separate eraser pen and keeps the previous pen in
 * lastPen, so turning the eraser off or picking a color or style restores it. Undo and redo pass a
 * cache file path from the DrawHistory singleton to the draw view, and DrawHistory reports stack
 * sizes back through onStackChanged. The seek bar edits either pen size or opacity, chosen by
 * comparing the tvAdjustType label with the matching string resource.
 */
package com.prisario.photoeditor.ui.template;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.adapter.DrawBitmapAdapter;
import com.prisario.photoeditor.adapter.DrawColorAdapter;
import com.prisario.photoeditor.adapter.DrawPenAdapter;
import com.prisario.photoeditor.popup.DoodleAdjustTypePopup;
import com.prisario.photoeditor.myview.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.BitmapPenStyle;
import com.prisario.photoeditor.view.draw.DrawBitmapManager;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.draw.DrawConfigure;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.draw.DrawToolFactory;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;

import pen.BitmapPen;
import pen.DrawPen;
import pen.EraserPen;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

import java.util.List;

import decoration.SpacingItemDecoration;
import menu.MenuView;

public class TemplateDrawMenu implements MenuView, View.OnClickListener, DrawHistory.OnStackChangedListener, SeekBarChangeListener {
    private View view;
    private TemplateActivity mActivity;
    private View drawTitleView;
    private View btnUndo;
    private View btnRedo;
    private ImageView btnEraser;
    private DrawBlankView drawView;
    private DrawConfigure drawConfigure;
    private TextView tvAdjustType;
    private TextView tvProgressSize;
    private CustomSeekBar seekBar;
    private DrawColorAdapter drawColorAdapter;
    private DrawBitmapAdapter drawBitmapAdapter;
    private DrawPenAdapter drawPenAdapter;
    private DoodlePenPreviewView penPreviewView;
    /**
     * Pen in use just before the eraser was turned on; it is read back only while the eraser is
     * selected, so it has always been set by then.
     */
    private DrawPen lastPen;
    private EraserPen eraserPen;
    /**
     * Created on the first tap of tvAdjustType and reused afterwards.
     */
    private DoodleAdjustTypePopup doodleAdjustTypePopup;

    public TemplateDrawMenu(TemplateActivity activity) {
        mActivity = activity;
        // Inflated without a parent; getMenuView hands this view out for placement.
        view = mActivity.getLayoutInflater().inflate(LayoutIds.layoutDrawMenu, null);
        // The default color is colors[5] and the list scrolls to index 5, so this array needs at
        // least six entries or the configure call below throws.
        int[] colors = mActivity.getResources().getIntArray(ArrayRes.colors);
        List<BitmapPenStyle> bitmapItems = DrawBitmapManager.getInstance(mActivity).getBitmapStyles();
        List<DrawPen> pens = DrawToolFactory.createTools(mActivity);
        eraserPen = new EraserPen(mActivity);
        // The title bar, draw view and pen preview come from the activity layout, not from the
        // inflated menu view.
        drawTitleView = mActivity.findViewById(ViewIds.drawTitleView);
        // Consume touches so they don't reach the views beneath the title bar.
        drawTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        drawTitleView.findViewById(ViewIds.btnCancel).setOnClickListener(this);
        drawTitleView.findViewById(ViewIds.btnConfirm).setOnClickListener(this);
        btnUndo = drawTitleView.findViewById(ViewIds.btnUndo);
        btnUndo.setOnClickListener(this);
        // Undo and redo start dimmed to 0.4 alpha and disabled until onStackChanged reports a
        // nonzero count.
        btnUndo.setAlpha(0.4f);
        btnUndo.setEnabled(false);
        btnRedo = drawTitleView.findViewById(ViewIds.btnRedo);
        btnRedo.setOnClickListener(this);
        btnRedo.setAlpha(0.4f);
        btnRedo.setEnabled(false);
        drawView = mActivity.findViewById(ViewIds.drawView);
        // Size 20 and alpha 100 are the starting values the seek bar shows in each mode; the paint
        // width range of 2 to 30 dp and the bitmap width range of 30 to 60 dp are converted to
        // pixels here.
        drawConfigure = new DrawConfigure().setTouchTolerance(4)
                .setBitmapSpacingRatio(0.3F).setColor(colors[5]).setAlpha(100)
                .setMinPaintWidth(DensityUtils.dp2px(mActivity, 2))
                .setMaxPaintWidth(DensityUtils.dp2px(mActivity, 30))
                .setMinBitmapWidth(DensityUtils.dp2px(mActivity, 30))
                .setMaxBitmapWidth(DensityUtils.dp2px(mActivity, 60)).setSize(20);
        drawView.setDrawConfigure(drawConfigure);
        // The first pen from the factory is the starting pen, so the factory list must not be
        // empty.
        drawView.setPen(pens.get(0));
        // Registers this menu with the DrawHistory singleton so the undo and redo buttons follow
        // its stack sizes.
        DrawHistory.getInstance().setListener(this);
        penPreviewView = mActivity.findViewById(ViewIds.penPreviewView);
        tvAdjustType = (TextView) view.findViewById(ViewIds.tvAdjustType);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = (TextView) view.findViewById(ViewIds.tvProgressSize);
        seekBar = (CustomSeekBar) view.findViewById(ViewIds.seekBar);
        // The bar opens on the configured size of 20.
        seekBar.setProgress(drawConfigure.getSize());
        seekBar.setOnSeekBarChangeListener(this);
        btnEraser = view.findViewById(ViewIds.btnEraser);
        btnEraser.setOnClickListener(this);
        btnEraser.setSelected(false);
        // Kept final because the pen listener below toggles its visibility against the bitmap
        // list.
        final RecyclerView colorList = (RecyclerView) view.findViewById(ViewIds.colorRecyclerView);
        int padding = DensityUtils.dp2px(mActivity, 3);
        colorList.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        final LinearLayoutManager colorLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        drawColorAdapter = new DrawColorAdapter(mActivity, colors, new DrawColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                return drawConfigure.getColor();
            }

            @Override
            public void onColorSelected(int color) {
                // Picking a color while the eraser is on also turns the eraser off, restores
                // lastPen and refreshes the pen list's check marks.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.notifyCheckChanged();
                }
                drawConfigure.setColor(color);
            }
        });
        colorList.setAdapter(drawColorAdapter);
        // Puts index 5, the default color, at the start of the visible row.
        colorLayoutManager.scrollToPositionWithOffset(5, 0);
        padding = DensityUtils.dp2px(mActivity, 4);
        final RecyclerView bitmapList = (RecyclerView) view.findViewById(ViewIds.bitmapRecyclerView);
        bitmapList.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        bitmapList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        drawBitmapAdapter = new DrawBitmapAdapter(mActivity, bitmapItems, new DrawBitmapAdapter.BitmapListener() {
            @Override
            public void onStyleSelected(BitmapPenStyle bitmapItem) {
                // The same eraser restore as for colors runs before the style is applied.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.notifyCheckChanged();
                }
                // The style is applied only when the current pen is a bitmap pen; with any other
                // pen the pick changes nothing.
                if (drawView.getPen() instanceof BitmapPen) {
                    ((BitmapPen) drawView.getPen()).setBitmapStyle(bitmapItem);
                }
            }

            @Override
            public BitmapPenStyle getSelectedStyle() {
                // Returns null for non-bitmap pens, including the eraser, so the style list shows
                // no selection.
                if (drawView.getPen() instanceof BitmapPen) {
                    return ((BitmapPen) drawView.getPen()).getBitmapStyle();
                }
                return null;
            }
        });
        bitmapList.setAdapter(drawBitmapAdapter);
        padding = DensityUtils.dp2px(mActivity, 8);
        final RecyclerView penList = (RecyclerView) view.findViewById(ViewIds.penRecyclerView);
        penList.addItemDecoration(new SpacingItemDecoration(padding, true, false, padding, padding));
        penList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        drawPenAdapter = new DrawPenAdapter(mActivity, pens, new DrawPenAdapter.OnPenSelectListener() {
            @Override
            public void onPenSelected(DrawPen drawPen) {
                // Bitmap pens pick a bitmap style instead of a color.
                if (drawPen instanceof BitmapPen) {
                    colorList.setVisibility(View.GONE);
                    bitmapList.setVisibility(View.VISIBLE);
                    BitmapPen bitmapPen = (BitmapPen) drawPen;
                    // A bitmap pen without a style gets the first style, which needs at least one
                    // bitmap style.
                    if (bitmapPen.getBitmapStyle() == null) {
                        bitmapPen.setBitmapStyle(bitmapItems.get(0));
                    }
                } else {
                    colorList.setVisibility(View.VISIBLE);
                    bitmapList.setVisibility(View.GONE);
                }
                drawView.setPen(drawPen);
                // The chosen pen replaces the eraser directly, so only the eraser flag is cleared
                // and lastPen is not restored.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                }
            }

            @Override
            public DrawPen getSelectedPen() {
                return drawView.getPen();
            }
        });
        penList.setAdapter(drawPenAdapter);
    }

    @Override
    public boolean onBackPressed() {
        // Discards all undo and redo entries and the cached drawing, then returns false to report
        // the event as not handled here.
        DrawHistory.getInstance().clearAndNotify();
        drawView.setCacheFilePath(null);
        return false;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public int getMenuHeight() {
        // 160 dp converted to pixels.
        return DensityUtils.dp2px(mActivity, 160);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void show() {
        // Drawing input is enabled only while the title bar is visible.
        drawTitleView.setVisibility(View.VISIBLE);
        drawView.setDrawEnable(true);
    }

    @Override
    public void hide() {
        drawTitleView.setVisibility(View.GONE);
        // Hiding also stops the draw view from taking strokes.
        drawView.setDrawEnable(false);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Cancel discards history and the cached drawing the same way back does, then closes the
        // menu.
        if (resId == ViewIds.btnCancel) {
            DrawHistory.getInstance().clearAndNotify();
            drawView.setCacheFilePath(null);
            mActivity.hideMenu();
        } else if (resId == ViewIds.btnUndo) {
            // Undo returns the cache file path of the earlier state, which the draw view then
            // shows; redo works the same way forward.
            drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        } else if (resId == ViewIds.btnRedo) {
            drawView.setCacheFilePath(DrawHistory.getInstance().redo());
        } else if (resId == ViewIds.btnConfirm) {
            // Confirm clears history first, then saves the cached bitmap before closing.
            DrawHistory.getInstance().clearAndNotify();
            drawView.saveCacheBitmap();
            mActivity.hideMenu();
        } else if (resId == ViewIds.tvAdjustType) {
            if (doodleAdjustTypePopup == null) {
                // Toggles the seek bar between pen size and opacity.
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.OnChangeListener() {
                    @Override
                    public void onChange() {
                        // With the label reading pen size, a change switches it to opacity and
                        // loads the alpha (100 at start); otherwise it switches back and loads the
                        // size (20 at start).
                        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.stringPenSize))) {
                            tvAdjustType.setText(mActivity.getString(StringRes.stringOpacity));
                            seekBar.setProgress(drawConfigure.getAlpha());
                        } else {
                            tvAdjustType.setText(mActivity.getString(StringRes.stringPenSize));
                            seekBar.setProgress(drawConfigure.getSize());
                        }
                    }
                });
            }
            // Tells the popup which mode is active before it opens at the tapped view.
            if (tvAdjustType.getText().equals(mActivity.getString(StringRes.stringPenSize))) {
                doodleAdjustTypePopup.setText(mActivity.getString(StringRes.stringPenSize));
            } else {
                doodleAdjustTypePopup.setText(mActivity.getString(StringRes.stringOpacity));
            }
            doodleAdjustTypePopup.show(v);
        } else if (resId == ViewIds.btnEraser) {
            // First tap saves the current pen and selects the eraser; a second tap brings the
            // saved pen back.
            if (!btnEraser.isSelected()) {
                lastPen = drawView.getPen();
                btnEraser.setSelected(true);
                drawView.setPen(eraserPen);
            } else {
                btnEraser.setSelected(false);
                drawView.setPen(lastPen);
            }
            // Refreshes the pen list's check marks after either change.
            drawPenAdapter.notifyCheckChanged();
        }
    }

    @Override
    public void onStackChanged(final int undoCount, final int redoCount) {
        // Posting to the UI thread lets DrawHistory report from any thread while the buttons
        // change only on the UI thread; for example, undoCount 0 dims undo to 0.4 and disables it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnUndo.setAlpha(undoCount > 0 ? 1 : 0.4f);
                btnUndo.setEnabled(undoCount > 0);
                btnRedo.setAlpha(redoCount > 0 ? 1 : 0.4f);
                btnRedo.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // The number label follows the bar in both modes; only the target value depends on the
        // label.
        tvProgressSize.setText(String.valueOf(progress));
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.stringPenSize))) {
            drawConfigure.setSize(progress);
            // The preview width uses bitmap width for bitmap pens and paint width for the rest,
            // both taken from the updated config.
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof BitmapPen ?
                    drawConfigure.getBitmapWidth() : drawConfigure.getPaintWidth());
        } else {
            drawConfigure.setAlpha(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview shows only while dragging in size mode, starting at the current width.
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.stringPenSize))) {
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof BitmapPen ?
                    drawConfigure.getBitmapWidth() : drawConfigure.getPaintWidth());
            penPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.stringPenSize))) {
            // Hidden again at the end of a size drag; nothing happens in opacity mode.
            penPreviewView.setVisibility(View.GONE);
        }
    }
}
