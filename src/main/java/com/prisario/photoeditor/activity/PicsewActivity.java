/*
 * Wraps the photos from the launch intent as PicSewPhoto items and shows them one under the other
 * in a vertical list. Editing goes through three panels: BottomEditMenu for a single photo,
 * BottomSheet for order and removal, and BorderView for the border colour. Edits come back through
 * updatePhotos and onActivityResult, which replace or add items in mPhotos and tell the adapter;
 * mEditMenu's current position decides which item a result replaces. Text for a sticker is typed
 * in an edit field and applied when the keyboard closes. needPopSaveDialog starts true and only a
 * finished save clears it, so until then Back asks before discarding.
 */
package com.prisario.photoeditor.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.adapter.PicSewAdapter;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.PicSewPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.ui.picsew.BorderView;
import com.prisario.photoeditor.ui.picsew.BottomEditMenu;
import com.prisario.photoeditor.ui.picsew.BottomSheet;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.MediaScanner;
import com.prisario.photoeditor.utils.AppUtils;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.SoftKeyBoardListener;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.filter.catalog.FilterCatalog;
import photo.selfie.beauty.candy.camera.R;

/**
 * Long stitch (pic sew): the picked photos one under the other in a list. A photo is tapped to
 * edit it (BottomEditMenu: crop, mosaic, replace, rotate, flip, filter, adjust); the sheet
 * reorders, adds and removes photos; the border panel sets the border colour; text stickers go
 * over the list. Save renders the photos at the export width, one under the other, with the
 * border, and opens the share screen.
 */
public class PicsewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the screens this activity starts; onActivityResult dispatches on them.
     */
    private static final int REQUEST_REPLACE = 1;
    private static final int REQUEST_ADD = 2;
    private static final int REQUEST_CROP = 3;
    private static final int REQUEST_MOSAIC = 4;

    public View mAdBannerView;
    private RecyclerView mRecyclerView;
    private PicSewAdapter mAdapter;
    /**
     * The main record of the stitch. The adapter, the sheet and the save step all read it, and it
     * is returned on exit.
     */
    private ArrayList<PicSewPhoto> mPhotos;
    private BottomEditMenu mEditMenu;
    private BottomSheet mBottomSheet;
    private BorderView mBorderView;
    private StickerView mStickerView;
    private View mBottomBar;
    private View mEditTextLayout;
    private EditText mEditText;
    private CircularProgressDrawable mProgressDrawable;
    private FilterCatalog gpuFilterFactory;
    /** 0: nothing open, 1: a function panel is open, 2: the photo sheet is open. */
    private int bottomState;
    /**
     * Used as the list's background, which shows between the photos as the border, and as the
     * canvas fill when saving with borders on.
     */
    private int borderColor = -1;
    /**
     * True while there are changes that Back should warn about.
     */
    private boolean needPopSaveDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_sew;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // The extra must be present; each photo is wrapped as a PicSewPhoto, which carries its
        // edits.
        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra("PHOTO_DATUM");
        mPhotos = new ArrayList<>();
        for (Photo photo : photos) {
            mPhotos.add(new PicSewPhoto(this, photo));
        }
        mAdBannerView = findViewById(R.id.layout_ad_banner);
        mBottomBar = findViewById(R.id.bottom_bar);
        mProgressDrawable = PhotoUtils.createProgressDrawable(this);
        findViewById(R.id.process_progress).setBackground(mProgressDrawable);

        mRecyclerView = findViewById(R.id.pic_sew_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PicSewAdapter(this, mPhotos);
        // Border width in screen pixels; savePic scales it to the export width.
        mAdapter.setBorderWidth(DensityUtils.dp2px(this, 4));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(borderColor);
        mStickerView = findViewById(R.id.sticker_view);

        // The edit menu hides the bottom bar while it is open. When it closes, it clears the
        // selected position and redraws the old row with payload 1.
        mEditMenu = new BottomEditMenu(this, new BottomEditMenu.MenuShowListener() {
            @Override
            public void onShow() {
                hideOperationBar();
            }

            @Override
            public void onHide() {
                showOperationBar();
                int old = mAdapter.getSelectedPosition();
                mAdapter.setSelectedPosition(-1);
                mAdapter.notifyItemChanged(old, 1);
            }
        });
        mBottomSheet = new BottomSheet(this, new BottomSheet.SheetListener() {
            @Override
            public void onSheetShow() {
                // The sheet records state 2 so that Back closes it, after the edit menu and before
                // anything else.
                setBottomState(2);
            }

            @Override
            public void onSheetHide() {
                setBottomState(0);
            }
        });

        mEditTextLayout = findViewById(R.id.edit_text_layout);
        mEditText = findViewById(R.id.edit_text);
        findViewById(R.id.edit_ok_btn).setOnClickListener(this);
        // The edit field is visible only while the keyboard is up, and closing the keyboard
        // applies the text.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int keyboardHeight) {
                mEditTextLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int keyboardHeight) {
                mEditTextLayout.setVisibility(View.GONE);
                // Empty text leaves the stickers unchanged.
                if (TextUtils.isEmpty(mEditText.getText())) {
                    return;
                }
                String text = mEditText.getText().toString();
                // A selected text sticker is changed in place; otherwise a new centred sticker is
                // added.
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    TextSticker sticker = (TextSticker) mStickerView.getCurrentSticker();
                    sticker.setText(text);
                    sticker.layoutText();
                    mStickerView.invalidate();
                } else {
                    TextSticker sticker = new TextSticker(PicsewActivity.this, 0);
                    sticker.setText(text);
                    sticker.setTextSize(24);
                    sticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    sticker.layoutText();
                    mStickerView.addSticker(sticker);
                }
                needPopSaveDialog = true;
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.pic_sew_sort).setOnClickListener(this);
        findViewById(R.id.border).setOnClickListener(this);
        findViewById(R.id.text_sticker).setOnClickListener(this);
        // Set from the start, so the discard prompt shows even before any edit.
        needPopSaveDialog = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.save_btn:
                savePic();
                break;
            case R.id.pic_sew_sort:
                mBottomSheet.showPhotos(mPhotos);
                break;
            case R.id.close_expand_btn:
                mBottomSheet.hideSheet();
                break;
            case R.id.border:
                // The border panel is built on the first tap and shown with true; later taps show
                // it again with false.
                if (mBorderView == null) {
                    mBorderView = new BorderView(this);
                    mBorderView.show(true);
                } else {
                    mBorderView.show(false);
                }
                break;
            case R.id.text_sticker:
                showEditLayout();
                break;
            case R.id.edit_ok_btn:
                // Hiding the keyboard triggers keyBoardHide, which applies the text.
                KeyboardUtils.hideSoftInput(mEditText, this);
                break;
        }
    }

    public void showEditLayout() {
        // The field starts with the selected text sticker's text, so editing begins from the
        // current words.
        mEditText.setText(mStickerView.getCurrentSticker() instanceof TextSticker ? ((TextSticker) mStickerView.getCurrentSticker()).getText() : "");
        mEditText.setSelection(mEditText.getText().length());
        mEditText.requestFocus();
        KeyboardUtils.showSoftInput(mEditText, this);
    }

    public void showOperationBar() {
        mBottomBar.setVisibility(View.VISIBLE);
    }

    public void hideOperationBar() {
        mBottomBar.setVisibility(View.INVISIBLE);
    }

    public FilterCatalog getGpuFilterFactory() {
        if (gpuFilterFactory == null) {
            gpuFilterFactory = new FilterCatalog(this);
        }
        return gpuFilterFactory;
    }

    public int getBottomState() {
        return bottomState;
    }

    public void setBottomState(int bottomState) {
        this.bottomState = bottomState;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Picking a colour also turns the border on in the adapter.
     */
    public void setBorder(int color) {
        borderColor = color;
        mRecyclerView.setBackgroundColor(color);
        mAdapter.setBorderEnabled(true);
        needPopSaveDialog = true;
    }

    public void setNeedPopSaveDialog(boolean needPopSaveDialog) {
        this.needPopSaveDialog = needPopSaveDialog;
    }

    /** Opens the edit menu for the tapped photo and frames it. */
    public void popupEditWindow(int position) {
        // Both the old row and the new row are redrawn, so the frame moves from one to the other.
        int old = mAdapter.getSelectedPosition();
        mAdapter.setSelectedPosition(position);
        mAdapter.notifyItemChanged(old, 1);
        mAdapter.notifyItemChanged(position, 1);
        mEditMenu.showBottomEditMenu(position, mPhotos.get(position));
    }

    /** The photo at position was edited; updateImage keeps its size and reloads only the image. */
    public void updatePhotos(PicSewPhoto photo, int position, boolean updateImage) {
        // The item is replaced in place, and updateImage is passed on to the adapter.
        mPhotos.set(position, photo);
        mAdapter.updatePhotoAt(mPhotos, position, updateImage);
        needPopSaveDialog = true;
    }

    /** The sheet removed photos; the list shows the new amount. */
    public void notifyPictureAmountChanged(int amount) {
        mAdapter.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were not OK, or that carry no data, are ignored for every request.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Replace, crop and mosaic all apply to the photo the edit menu was opened for.
        int position = mEditMenu.getCurrentPosition();
        switch (requestCode) {
            case REQUEST_REPLACE:
                Photo photo = data.getParcelableExtra("PHOTO_DATUM");
                updatePhotos(new PicSewPhoto(this, photo), position, false);
                break;
            case REQUEST_ADD:
                mPhotos.add(new PicSewPhoto(this, (Photo) data.getParcelableExtra("PHOTO_DATUM")));
                // The new photo goes to the end, and the sheet's view of the list is refreshed
                // too.
                mAdapter.insertPhotos(mPhotos, mPhotos.size() - 1);
                mBottomSheet.refreshPhotos();
                needPopSaveDialog = true;
                break;
            case REQUEST_CROP:
            case REQUEST_MOSAIC:
                // Crop and mosaic both return a file path, under different keys. Only the file's
                // size is read here, and the new item is built from the path, width and height.
                String path = data.getStringExtra(requestCode == REQUEST_CROP ? "CROP_PATH" : "MOSAIC_PATH");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                updatePhotos(new PicSewPhoto(this, new Photo(path, options.outWidth, options.outHeight)), position, false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The menu's view is inflated on its first show; until then no photo is selected.
        if (mAdapter.getSelectedPosition() != -1 && !mEditMenu.isWholeHide()) {
            mEditMenu.hideMenu(true);
            return;
        }
        // After the edit menu, the sheet and then the border panel each take Back before the exit
        // step.
        if (bottomState == 2) {
            mBottomSheet.hideSheet();
            return;
        }
        if (mBorderView != null && mBorderView.onBackPressed()) {
            return;
        }
        // With unsaved changes, the discard dialog decides; its button returns the photo list and
        // finishes the activity.
        if (needPopSaveDialog) {
            PhotoUtils.showDiscardChangesDialog(this, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setBackData();
                    PicsewActivity.super.onBackPressed();
                }
            });
        } else {
            setBackData();
            super.onBackPressed();
        }
    }

    private void setBackData() {
        // The result holds each item's original path and resource size, in the current list order.
        ArrayList<Photo> photos = new ArrayList<>();
        for (PicSewPhoto photo : mPhotos) {
            photos.add(new Photo(photo.getOriginalPath(), photo.getResWidth(), photo.getResHeight()));
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("PHOTO_DATUM", photos);
        setResult(RESULT_OK, intent);
    }

    private void processing(boolean show) {
        if (show) {
            mProgressDrawable.start();
            // A window flag is set while the spinner runs, and the same flag is cleared when it
            // stops.
            getWindow().setFlags(16, 16);
        } else {
            mProgressDrawable.stop();
            getWindow().clearFlags(16);
        }
    }

    /**
     * Renders the stitch at the export width: each photo (with its edits) scaled to the width
     * less the borders, one under the other, on the border colour; the stickers are drawn over
     * the top of it at the same scale as on screen.
     */
    private void savePic() {
        // Saving is refused when available storage is at or below this threshold.
        if (AppUtils.getAvailableStorageSize() <= 50000000) {
            ToastUtils.show(this, R.string.space_is_running_out_of);
            return;
        }
        processing(true);
        // Deselecting first keeps selection handles out of the sticker snapshot.
        mStickerView.setHandlingSticker(null);
        final int width = CameraPrefs.getInstance().getExportResolutionLarge();
        // Export width divided by the on-screen list width: a 720 px list exported at 1440 gives a
        // scale of 2, so a 12 px border becomes 24 px.
        final float scale = (float) width / mRecyclerView.getWidth();
        final int border = mAdapter.isBorderEnabled() ? Math.round(mAdapter.getBorderWidth() * scale) : 0;
        // The stickers are captured on the UI thread at screen size and scaled onto the output
        // later.
        final Bitmap stickers = Bitmap.createBitmap(mStickerView.getWidth(), mStickerView.getHeight(), Bitmap.Config.ARGB_8888);
        mStickerView.draw(new Canvas(stickers));
        final ArrayList<PicSewPhoto> photos = new ArrayList<>(mPhotos);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    // Photos fill the width between the side borders and keep their aspect. With
                    // width 1440 and border 24, inner is 1392, so a 1000x1500 image becomes
                    // 1392x2088. The height starts with the top border and then adds each photo
                    // plus the border below it.
                    int inner = width - 2 * border;
                    ArrayList<Bitmap> bitmaps = new ArrayList<>();
                    int height = border;
                    for (PicSewPhoto photo : photos) {
                        // Glide loads each photo with its own transformation, so the saved photos
                        // include the edits. get() blocks this worker thread until the load
                        // finishes.
                        Bitmap b = Glide.with(PicsewActivity.this).asBitmap().load(photo.getPath())
                                .transform(photo.getTransformation()).submit().get();
                        Bitmap scaled = Bitmap.createScaledBitmap(b, inner, Math.max(1, b.getHeight() * inner / b.getWidth()), true);
                        bitmaps.add(scaled);
                        height += scaled.getHeight() + border;
                    }
                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    // With borders off, border is 0 and the canvas is filled white.
                    canvas.drawColor(mAdapter.isBorderEnabled() ? borderColor : 0xFFFFFFFF);
                    int top = border;
                    for (Bitmap b : bitmaps) {
                        canvas.drawBitmap(b, border, top, null);
                        top += b.getHeight() + border;
                    }
                    // Scaling the canvas maps screen coordinates to export coordinates, so the
                    // stickers keep their place relative to the photos. They are drawn last, on
                    // top of everything else.
                    canvas.scale(scale, scale);
                    canvas.drawBitmap(stickers, 0, 0, null);
                    // The PNG is named from the current time to the second and placed in the
                    // configured storage folder.
                    String fileName = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis()) + ".png";
                    file = new File(CameraPrefs.getInstance().getStoragePath(), fileName);
                    BitmapSaver.saveBitmap(result, file, Bitmap.CompressFormat.PNG, false);
                    try {
                        // A failed media insert is only logged; the scanner still runs and the
                        // save still counts.
                        ContentValues values = FileUtils2.buildMediaValues(file.getAbsolutePath(), fileName, file.length(), width, height);
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new MediaScanner(getApplication(), file, "image/png", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                }
                final File saved = file;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processing(false);
                        if (saved != null) {
                            // Only a successful save clears the discard prompt.
                            needPopSaveDialog = false;
                            IntentUtils.startShare(PicsewActivity.this, saved.getAbsolutePath());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the keyboard listener and the sheet's animators tied to this activity.
        SoftKeyBoardListener.removeListener(this);
        mBottomSheet.clearAnimators();
        if (mBorderView != null) {
            mBorderView.onDestroy();
        }
    }
}
