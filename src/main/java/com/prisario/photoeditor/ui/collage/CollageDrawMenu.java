/*
 * Runs the collage drawing mode. It inflates a bottom panel with a size/alpha slider, an eraser
 * toggle and three horizontal lists (colors, bitmap styles, pens), and wires the activity's title
 * bar buttons: close, OK, undo and redo. Pen and color choices go to the shared DrawBlankView and
 * its DrawConfigure. Undo and redo go through the DrawHistory singleton, which calls back
 * onStackChanged to enable or dim those buttons. show and hide switch the title bar and drawing
 * input on and off together.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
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
import app.res.ViewIds;
import app.res.StringRes;

import decoration.SpacingItemDecoration;

import menu.MenuView;

import java.util.List;

public class CollageDrawMenu implements MenuView, View.OnClickListener, DrawHistory.OnStackChangedListener, SeekBarChangeListener {
    private CollageActivity mActivity;
    private View view, drawTitleView;
    private DrawBlankView drawView;
    private DrawConfigure drawConfigure;
    private DoodlePenPreviewView penPreviewView;
    private View btnUndo, btnRedo;
    private ImageView btnEraser;
    private TextView tvAdjustType, tvProgressSize;
    private DoodleAdjustTypePopup doodleAdjustTypePopup;
    private CustomSeekBar seekBar;
    private DrawColorAdapter drawColorAdapter;
    private DrawBitmapAdapter drawBitmapAdapter;
    private DrawPenAdapter drawPenAdapter;
    /**
     * Pen that was active when the eraser was switched on, restored when the eraser is switched
     * off or when a color or style is picked while erasing; every such restore happens only after
     * the eraser was selected, so it is set by then.
     */
    private DrawPen lastPen;
    /**
     * One eraser instance, reused every time the eraser button is toggled on.
     */
    private EraserPen eraserPen;

    public CollageDrawMenu(CollageActivity activity, DrawBlankView drawView) {
        mActivity = activity;
        this.drawView = drawView;
        // Inflated without a parent; the activity places it through getMenuView.
        this.view = activity.getLayoutInflater().inflate(LayoutIds.layout_collage_draw_menu, null);
        int[] colors = mActivity.getResources().getIntArray(ArrayRes.draw_colors);
        List<BitmapPenStyle> styles = DrawBitmapManager.getInstance(mActivity).getBitmapStyles();
        List<DrawPen> pens = DrawToolFactory.createTools(activity);
        eraserPen = new EraserPen(activity);

        // The title bar belongs to the activity layout, not to the inflated menu view, so it is
        // looked up on the activity.
        drawTitleView = mActivity.findViewById(ViewIds.draw_title_layout);
        // Returning true consumes any touch that no child button handles, so touches on the bar's
        // empty area do not fall through to the views behind it.
        drawTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        drawTitleView.findViewById(ViewIds.btn_close).setOnClickListener(this);
        drawTitleView.findViewById(ViewIds.btn_ok).setOnClickListener(this);
        btnUndo = drawTitleView.findViewById(ViewIds.btn_undo);
        btnUndo.setOnClickListener(this);
        // Undo and redo start dimmed and disabled; onStackChanged enables them once the history
        // reports entries.
        btnUndo.setAlpha(0.4f);
        btnUndo.setEnabled(false);
        btnRedo = drawTitleView.findViewById(ViewIds.btn_redo);
        btnRedo.setOnClickListener(this);
        btnRedo.setAlpha(0.4f);
        btnRedo.setEnabled(false);

        // The start color is colors[5], so draw_colors needs at least six entries, and the color
        // list is scrolled to index 5 below to match. Widths are dp converted to pixels: 2 to 30
        // dp for paint, 30 to 60 dp for bitmaps, with size 20 as the starting slider value.
        drawConfigure = new DrawConfigure()
                .setTouchTolerance(4.0f)
                .setBitmapSpacingRatio(0.3f)
                .setColor(colors[5])
                .setAlpha(100)
                .setMinPaintWidth(DensityUtils.dp2px(mActivity, 2.0f))
                .setMaxPaintWidth(DensityUtils.dp2px(mActivity, 30.0f))
                .setMinBitmapWidth(DensityUtils.dp2px(mActivity, 30.0f))
                .setMaxBitmapWidth(DensityUtils.dp2px(mActivity, 60.0f))
                .setSize(20);
        drawView.setDrawConfigure(drawConfigure);
        // The first tool from the factory is the starting pen.
        drawView.setPen(pens.get(0));
        // Registers for history changes so the undo and redo buttons follow the stack sizes.
        DrawHistory.getInstance().setListener(this);

        // The preview view is also in the activity layout, outside the menu panel.
        penPreviewView = activity.findViewById(ViewIds.pen_preview_view);
        tvAdjustType = (TextView) view.findViewById(ViewIds.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = (TextView) view.findViewById(ViewIds.tv_progress_size);
        seekBar = view.findViewById(ViewIds.seek_bar);
        seekBar.setProgress(drawConfigure.getSize());
        seekBar.setOnSeekBarChangeListener(this);
        btnEraser = (ImageView) view.findViewById(ViewIds.btn_eraser);
        btnEraser.setOnClickListener(this);
        btnEraser.setSelected(false);

        //颜色列表
        RecyclerView colorRecycler = view.findViewById(ViewIds.color_recycler_view);
        int space = DensityUtils.dp2px(mActivity, 3.0f);
        colorRecycler.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(manager);
        // The adapter asks back for the configured color to mark the selected swatch.
        drawColorAdapter = new DrawColorAdapter(mActivity, colors, new DrawColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                return drawConfigure.getColor();
            }

            @Override
            public void onColorSelected(int color) {
                // Choosing a color while erasing ends erasing: the previous pen comes back and the
                // pen list is told to refresh its checked item.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.notifyCheckChanged();
                }
                drawConfigure.setColor(color);
            }
        });
        colorRecycler.setAdapter(drawColorAdapter);
        // Brings index 5, the starting color, to the front of the list.
        manager.scrollToPositionWithOffset(5, 0);

        //图片列表
        int hSpace = DensityUtils.dp2px(mActivity, 4.0f);
        RecyclerView bitmapRecycler = view.findViewById(ViewIds.bitmap_recycler_view);
        bitmapRecycler.addItemDecoration(new SpacingItemDecoration(hSpace, true, false, hSpace, hSpace));
        bitmapRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        drawBitmapAdapter = new DrawBitmapAdapter(mActivity, styles, new DrawBitmapAdapter.BitmapListener() {
            @Override
            public void onStyleSelected(BitmapPenStyle style) {
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.notifyCheckChanged();
                }
                // A style only takes effect when the current pen is a BitmapPen; otherwise the
                // pick is ignored.
                if (drawView.getPen() instanceof BitmapPen) {
                    ((BitmapPen) drawView.getPen()).setBitmapStyle(style);
                }
            }

            @Override
            public BitmapPenStyle getSelectedStyle() {
                // With no bitmap pen active this returns null, so no style is marked.
                return drawView.getPen() instanceof BitmapPen ?
                        ((BitmapPen) drawView.getPen()).getBitmapStyle() : null;
            }
        });
        bitmapRecycler.setAdapter(drawBitmapAdapter);

        //画笔列表
        int vSpace = DensityUtils.dp2px(mActivity, 8.0f);
        RecyclerView penRecycler = view.findViewById(ViewIds.pen_recycler_view);
        penRecycler.addItemDecoration(new SpacingItemDecoration(vSpace, true, false, vSpace, vSpace));
        penRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        drawPenAdapter = new DrawPenAdapter(mActivity, pens, new DrawPenAdapter.OnPenSelectListener() {
            @Override
            public void onPenSelected(DrawPen drawPen) {
                // Bitmap pens swap the color list for the style list. A bitmap pen with no style
                // gets the first one, which needs a non-empty style list.
                if (drawPen instanceof BitmapPen) {
                    colorRecycler.setVisibility(View.GONE);
                    bitmapRecycler.setVisibility(View.VISIBLE);
                    BitmapPen bitmapPen = (BitmapPen) drawPen;
                    if (bitmapPen.getBitmapStyle() == null) {
                        bitmapPen.setBitmapStyle(styles.get(0));
                    }
                } else {
                    colorRecycler.setVisibility(View.VISIBLE);
                    bitmapRecycler.setVisibility(View.GONE);
                }
                drawView.setPen(drawPen);
                // Picking a pen ends erasing without restoring lastPen, because the picked pen
                // replaces it; the pen adapter made this selection, so it is not notified here.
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
        // Panel height is a fixed 160 dp converted to pixels.
        return DensityUtils.dp2px(mActivity, 160.0f);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // Hides the title bar and stops drawing input; show undoes both.
        drawTitleView.setVisibility(View.GONE);
        drawView.setDrawEnable(false);
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Leaving by back throws away the stroke history and the cached drawing path, then returns
        // false, so the press is reported as not handled here.
        DrawHistory.getInstance().clearAndNotify();
        drawView.setCacheFilePath(null);
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close discards the same way as back, then closes the menu.
        if (id == ViewIds.btn_close) {
            DrawHistory.getInstance().clearAndNotify();
            drawView.setCacheFilePath(null);
            mActivity.hideMenu();
        } else if (id == ViewIds.btn_undo) {
            // undo and redo each return a cache file path that the draw view loads to show that
            // history state.
            drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        } else if (id == ViewIds.btn_redo) {
            drawView.setCacheFilePath(DrawHistory.getInstance().redo());
        } else if (id == ViewIds.btn_ok) {
            // OK clears the history and saves the cached drawing before closing the menu.
            DrawHistory.getInstance().clearAndNotify();
            drawView.saveCacheBitmap();
            mActivity.hideMenu();
        } else if (id == ViewIds.tv_adjust_type) {
            // The popup is made once, on first use. Its onChange flips the mode between size and
            // alpha and reloads the slider with the stored value for the new mode.
            if (doodleAdjustTypePopup == null) {
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.OnChangeListener() {
                    @Override
                    public void onChange() {
                        // The current slider mode is known only by comparing the label text with
                        // the adjust_size string.
                        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.adjust_size))) {
                            tvAdjustType.setText(mActivity.getString(StringRes.adjust_alpha));
                            seekBar.setProgress(drawConfigure.getAlpha());
                        } else {
                            tvAdjustType.setText(mActivity.getString(StringRes.adjust_size));
                            seekBar.setProgress(drawConfigure.getSize());
                        }
                    }
                });
            }
            // Tells the popup which mode is current before showing it.
            if (tvAdjustType.getText().equals(mActivity.getString(StringRes.adjust_size))) {
                doodleAdjustTypePopup.setText(mActivity.getString(StringRes.adjust_size));
            } else {
                doodleAdjustTypePopup.setText(mActivity.getString(StringRes.adjust_alpha));
            }
            doodleAdjustTypePopup.show(v);
        } else if (id == ViewIds.btn_eraser) {
            // Switching the eraser on stores the current pen and installs the eraser; switching it
            // off puts the stored pen back. The pen adapter is then refreshed either way so its
            // checked item matches.
            if (!btnEraser.isSelected()) {
                lastPen = drawView.getPen();
                btnEraser.setSelected(true);
                drawView.setPen(eraserPen);
            } else {
                btnEraser.setSelected(false);
                drawView.setPen(lastPen);
            }
            drawPenAdapter.notifyCheckChanged();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label always shows the raw progress. In size mode the size is stored and the preview
        // width is updated, using the bitmap width for bitmap pens and the paint width otherwise;
        // in alpha mode only the alpha is stored.
        tvProgressSize.setText(String.valueOf(progress));
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.adjust_size))) {
            drawConfigure.setSize(progress);
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof BitmapPen ?
                    drawConfigure.getBitmapWidth() : drawConfigure.getPaintWidth());
        } else {
            drawConfigure.setAlpha(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The stroke preview appears only while the slider is dragged in size mode, and
        // onStopTrackingTouch hides it again.
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.adjust_size))) {
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof BitmapPen ?
                    drawConfigure.getBitmapWidth() : drawConfigure.getPaintWidth());
            penPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(StringRes.adjust_size))) {
            penPreviewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(final int undoSize, final int redoSize) {
        // The UI update is posted to the UI thread, whichever thread the history calls from.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, undoSize 3 and redoSize 0 give a full-opacity, enabled undo button
                // and a redo button at 0.4 alpha, disabled.
                btnUndo.setAlpha(undoSize > 0 ? 1.0f : 0.4f);
                btnUndo.setEnabled(undoSize > 0);
                btnRedo.setAlpha(redoSize > 0 ? 1.0f : 0.4f);
                btnRedo.setEnabled(redoSize > 0);
            }
        });
    }

    @Override
    public void show() {
        drawTitleView.setVisibility(View.VISIBLE);
        drawView.setDrawEnable(true);
    }
}
