/*
 * Runs the freehand drawing menu for a DrawBlankView. One DrawConfigure is shared by the seek bar,
 * the color list and the pen preview. It also wires the activity's title bar buttons to the
 * DrawHistory singleton, which calls onStackChanged back to enable undo and redo. The user chooses
 * a pen from three horizontal lists: pens, colors and bitmap styles. The eraser button is a
 * toggle: it stores the current pen in lastPen and restores it when switched off, including when a
 * color or style is picked. Close and back discard the history and the cache path, while done
 * clears the history and then saves the cached bitmap.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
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

import decoration.SpacingItemDecoration;

import menu.MenuView;

import app.res.ArrayRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import java.util.List;

public class FreestyleDrawMenu implements MenuView, View.OnClickListener, DrawHistory.OnStackChangedListener,
        SeekBarChangeListener {
    private FreestyleActivity mActivity;
    private View view;

    private View drawTitleView;
    private CustomSeekBar seekBar;
    private View btnUndo;
    private View btnRedo;
    private DoodlePenPreviewView penPreviewView;
    private TextView tvProgressSize;
    private ImageView btnEraser;
    private TextView tvAdjustType;
    private DoodleAdjustTypePopup doodleAdjustTypePopup;
    private DrawColorAdapter drawColorAdapter;
    private DrawPenAdapter drawPenAdapter;
    private DrawBitmapAdapter drawBitmapAdapter;
    private DrawConfigure drawConfigure;
    /**
     * A single eraser instance is created once and reused each time the eraser toggle is turned
     * on.
     */
    private EraserPen eraserPen;
    /**
     * Holds the pen that was active when the eraser was switched on, so the toggle and the color
     * or style pickers can restore it; it stays null until the eraser is first selected.
     */
    private DrawPen lastPen;
    private DrawBlankView drawView;

    public FreestyleDrawMenu(FreestyleActivity activity, final DrawBlankView drawView) {
        this.mActivity = activity;
        this.drawView = drawView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_freestyle_draw_menu, null);
        int[] colors = mActivity.getResources().getIntArray(ArrayRes.draw_colors);
        List<BitmapPenStyle> bitmapStyles = DrawBitmapManager.getInstance(mActivity).getBitmapStyles();
        final List<DrawPen> pens = DrawToolFactory.createTools(mActivity);
        eraserPen = new EraserPen(mActivity);

        // The title bar belongs to the activity layout, not to the inflated menu view, which is
        // why show and hide toggle its visibility separately.
        drawTitleView = mActivity.findViewById(ResourceIds2.draw_title_layout);
        // Consume touches so they do not pass through the title bar
        drawTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        drawTitleView.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        drawTitleView.findViewById(ResourceIds2.btn_done).setOnClickListener(this);
        btnUndo = drawTitleView.findViewById(ResourceIds2.btn_undo);
        btnUndo.setOnClickListener(this);
        // Undo and redo start dimmed to 0.4 alpha and disabled; they are enabled only when
        // onStackChanged reports a non-zero count.
        btnUndo.setAlpha(0.4f);
        btnUndo.setEnabled(false);
        btnRedo = drawTitleView.findViewById(ResourceIds2.btn_redo);
        btnRedo.setOnClickListener(this);
        btnRedo.setAlpha(0.4f);
        btnRedo.setEnabled(false);
        // The default color is colors[5], so the draw_colors array must hold at least six entries.
        // The initial size of 20 is the value the seek bar is set to below.
        drawConfigure = new DrawConfigure().setTouchTolerance(4)
                .setBitmapSpacingRatio(0.3f)
                .setColor(colors[5])
                .setAlpha(100).setMinPaintWidth(DensityUtils.dp2px(mActivity, 2))
                .setMaxPaintWidth(DensityUtils.dp2px(mActivity, 30))
                .setMinBitmapWidth(DensityUtils.dp2px(mActivity, 30))
                .setMaxBitmapWidth(DensityUtils.dp2px(mActivity, 60))
                .setSize(20);

        drawView.setDrawConfigure(drawConfigure);
        // The first pen from DrawToolFactory is the default, so the factory must return at least
        // one pen.
        drawView.setPen(pens.get(0));
        // Registers this menu with the shared DrawHistory, so that undo and redo button states
        // follow its stack counts.
        DrawHistory.getInstance().setListener(this);
        penPreviewView = (DoodlePenPreviewView) mActivity.findViewById(ResourceIds2.pen_preview_view);
        tvAdjustType = (TextView) view.findViewById(ResourceIds2.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = (TextView) view.findViewById(ResourceIds2.tv_progress_size);
        seekBar = (CustomSeekBar) view.findViewById(ResourceIds2.seek_bar);
        // The bar starts on the stored size; the same bar edits alpha after the adjust type is
        // switched through the popup.
        seekBar.setProgress(drawConfigure.getSize());
        seekBar.setOnSeekBarChangeListener(this);
        btnEraser = (ImageView) view.findViewById(ResourceIds2.btn_eraser);
        btnEraser.setOnClickListener(this);
        btnEraser.setSelected(false);
        final RecyclerView colorRecycler = (RecyclerView) view.findViewById(ResourceIds2.color_recycler_view);
        int space = DensityUtils.dp2px(mActivity, 3);
        colorRecycler.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(manager);
        // getSelectedColor reads the shared configure, so the highlighted color always matches
        // what will be drawn. Picking a color while the eraser is on turns the eraser off and
        // restores lastPen, so the color lands on a drawing pen. notifyCheckChanged then refreshes
        // the pen list's highlight.
        drawColorAdapter = new DrawColorAdapter(mActivity, colors, new DrawColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                return drawConfigure.getColor();
            }

            @Override
            public void onColorSelected(int color) {
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.notifyCheckChanged();
                }
                drawConfigure.setColor(color);
            }
        });
        colorRecycler.setAdapter(drawColorAdapter);
        // Scrolls the color list so that index 5, the default color, sits at the left edge.
        manager.scrollToPositionWithOffset(5, 0);

        space = DensityUtils.dp2px(mActivity, 4);
        final RecyclerView bitmapRecycler = (RecyclerView) view.findViewById(ResourceIds2.bitmap_recycler_view);
        bitmapRecycler.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        bitmapRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // Mirrors the color picker: choosing a style also turns the eraser off and restores
        // lastPen. The style is applied only when the active pen is a BitmapPen, otherwise it is
        // ignored. getSelectedStyle returns null for other pens, so no style is shown as selected.
        drawBitmapAdapter = new DrawBitmapAdapter(mActivity, bitmapStyles, new DrawBitmapAdapter.BitmapListener() {
            @Override
            public void onStyleSelected(BitmapPenStyle penStyle) {
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.notifyCheckChanged();
                }
                if (drawView.getPen() instanceof BitmapPen) {
                    ((BitmapPen) drawView.getPen()).setBitmapStyle(penStyle);
                }
            }

            @Override
            public BitmapPenStyle getSelectedStyle() {
                if (drawView.getPen() instanceof BitmapPen) {
                    return ((BitmapPen) drawView.getPen()).getBitmapStyle();
                }
                return null;
            }
        });
        bitmapRecycler.setAdapter(drawBitmapAdapter);

        space = DensityUtils.dp2px(mActivity, 8);
        RecyclerView penRecycler = (RecyclerView) view.findViewById(ResourceIds2.pen_recycler_view);
        penRecycler.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        penRecycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // A BitmapPen swaps the color list for the bitmap list and, if it has no style yet,
        // receives the first of bitmapStyles, which therefore must not be empty. Selecting any pen
        // clears the eraser toggle without touching lastPen, so the next eraser press stores the
        // newly chosen pen.
        drawPenAdapter = new DrawPenAdapter(mActivity, pens, new DrawPenAdapter.OnPenSelectListener() {
            @Override
            public void onPenSelected(DrawPen penStyle) {
                if (penStyle instanceof BitmapPen) {
                    colorRecycler.setVisibility(View.GONE);
                    bitmapRecycler.setVisibility(View.VISIBLE);
                    BitmapPen bitmapPen = (BitmapPen) penStyle;
                    if (bitmapPen.getBitmapStyle() == null) {
                        bitmapPen.setBitmapStyle(bitmapStyles.get(0));
                    }
                } else {
                    colorRecycler.setVisibility(View.VISIBLE);
                    bitmapRecycler.setVisibility(View.GONE);
                }
                drawView.setPen(penStyle);
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                }
            }

            @Override
            public DrawPen getSelectedPen() {
                return drawView.getPen();
            }
        });
        penRecycler.setAdapter(drawPenAdapter);
    }

    @Override
    public int getMenuHeight() {
        // The menu has a fixed height of 160dp, converted to pixels for the current screen
        // density.
        return DensityUtils.dp2px(mActivity, 160);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void show() {
        drawTitleView.setVisibility(View.VISIBLE);
        // Drawing is accepted only while this menu is shown; hide turns it off again.
        drawView.setDrawEnable(true);
    }

    @Override
    public void hide() {
        drawTitleView.setVisibility(View.GONE);
        drawView.setDrawEnable(false);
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
    public boolean onBackPressed() {
        // Back discards all undo and redo steps and the cache path. It returns false so the press
        // is not reported as consumed.
        DrawHistory.getInstance().clearAndNotify();
        drawView.setCacheFilePath(null);
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btn_close) {
            DrawHistory.getInstance().clearAndNotify();
            drawView.setCacheFilePath(null);
            mActivity.hideMenu();
        } else if (id == ResourceIds2.btn_done) {
            // Done clears the history before calling saveCacheBitmap, whereas close sets the cache
            // path to null and so keeps no result.
            DrawHistory.getInstance().clearAndNotify();
            drawView.saveCacheBitmap();
            mActivity.hideMenu();
        } else if (id == ResourceIds2.btn_undo) {
            // undo and redo each return a cache file path, which becomes the view's current image.
            drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        } else if (id == ResourceIds2.btn_redo) {
            drawView.setCacheFilePath(DrawHistory.getInstance().redo());
        } else if (id == ResourceIds2.tv_adjust_type) {
            // The popup is created once, on the first tap. Its listener flips the label between
            // size and alpha and loads the matching stored value into the seek bar. The current
            // mode exists only as this label's text, compared against the localized strings.
            if (doodleAdjustTypePopup == null) {
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.OnChangeListener() {
                    @Override
                    public void onChange() {
                        // Switch the seek bar between size and alpha
                        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.size))) {
                            tvAdjustType.setText(mActivity.getString(StringRes.alpha));
                            seekBar.setProgress(drawConfigure.getAlpha());
                        } else {
                            tvAdjustType.setText(mActivity.getString(StringRes.size));
                            seekBar.setProgress(drawConfigure.getSize());
                        }
                    }
                });
            }
            // The popup is told which mode is active before it is shown, so it can mark the
            // current choice.
            if (tvAdjustType.getText().equals(mActivity.getString(StringRes.size))) {
                doodleAdjustTypePopup.setText(mActivity.getString(StringRes.size));
            } else {
                doodleAdjustTypePopup.setText(mActivity.getString(StringRes.alpha));
            }
            doodleAdjustTypePopup.show(v);
        } else if (id == ResourceIds2.btn_eraser) {
            // Toggle the eraser, restoring the previous pen when it is switched off
            if (!btnEraser.isSelected()) {
                // The current pen must be saved before the eraser replaces it, or switching the
                // eraser off would have nothing to restore.
                lastPen = drawView.getPen();
                btnEraser.setSelected(true);
                drawView.setPen(eraserPen);
            } else {
                btnEraser.setSelected(false);
                drawView.setPen(lastPen);
            }
            // Refreshes the pen list so its highlight follows the eraser toggle in both
            // directions.
            drawPenAdapter.notifyCheckChanged();
        }
    }

    @Override
    public void onStackChanged(final int undoCount, final int redoCount) {
        // The update is posted with runOnUiThread, so the view changes run on the UI thread
        // whichever thread DrawHistory reports from.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, undoCount 0 gives alpha 0.4 and a disabled button, while undoCount
                // 3 gives alpha 1 and an enabled one.
                btnUndo.setAlpha(undoCount > 0 ? 1f : 0.4f);
                btnUndo.setEnabled(undoCount > 0);
                btnRedo.setAlpha(redoCount > 0 ? 1f : 0.4f);
                btnRedo.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUserTouch) {
        // The raw progress is always shown as a number. In size mode it is written as the size and
        // the preview width is refreshed: getBitmapWidth is used for a BitmapPen and getPaintWidth
        // otherwise. In alpha mode only the alpha changes.
        tvProgressSize.setText(String.valueOf(newProgress));
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.size))) {
            drawConfigure.setSize(newProgress);
            penPreviewView
                    .setPaintStrokeWidth(drawView.getPen() instanceof BitmapPen ? drawConfigure.getBitmapWidth() : drawConfigure.getPaintWidth());
        } else {
            drawConfigure.setAlpha(newProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The size preview is shown only while a drag is in progress in size mode;
        // onStopTrackingTouch hides it again.
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.size))) {
            penPreviewView
                    .setPaintStrokeWidth(drawView.getPen() instanceof BitmapPen ? drawConfigure.getBitmapWidth() : drawConfigure.getPaintWidth());
            penPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.size))) {
            penPreviewView.setVisibility(View.GONE);
        }
    }
}
