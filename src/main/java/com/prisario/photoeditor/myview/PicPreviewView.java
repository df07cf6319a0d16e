/*
 * Shows a captured photo after the shutter and lets the user switch filters, compare against the
 * unfiltered image, and save, edit or share it. show() must run first. It stores the filtered
 * preview, the unfiltered preview, the JPEG bytes, the sample size and the camera size, reads the
 * EXIF orientation, and sizes and rotates the image view to fit the screen width. changeFilter and
 * save do their rendering or file work on BackgroundExecutor and then post back to the UI thread.
 * While such a task runs, the visible progress view acts as a busy flag that blocks save, edit,
 * share and this view's onBackPressed. Saving decodes the JPEG bytes again instead of reusing the
 * preview, then hides the view when done.
 */
package com.prisario.photoeditor.myview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import filter.GpuFilter;
import app.effect.FilterManager;
import core.app.editor.camera.gl.render.FilterRenderer;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;

import com.prisario.photoeditor.activity.CameraActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.entity.CameraSize;
import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.CameraPrefs;
import app.camera.ExifHelper;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.ImageSaver;
import com.prisario.photoeditor.utils.IntentUtils;
import exif.ExifData;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.DensityUtils;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

public class PicPreviewView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * The hosting activity; the constructor casts the context, so this view can only be inflated
     * inside a CameraActivity.
     */
    private final CameraActivity mActivity;
    private ImageView mPic;
    private ImageView mEditBtn;
    private ImageView mShareBtn;
    private ImageView mBackBtn;
    private ImageView mFilterBtn;
    private ImageView mCompareBtn;
    private View mProgress;
    /**
     * Filtered, watermarked preview that is displayed and that getBitmap rotates for edit and
     * share; each show and changeFilter replaces it.
     */
    private Bitmap mScaleGlBitmap;
    /**
     * Unfiltered preview: the input to every changeFilter render and the image shown while the
     * compare button is held.
     */
    private Bitmap mScaleSrcBitmap;
    /**
     * Captured JPEG bytes; saving decodes them again and parses their EXIF, so the saved file is
     * not built from the preview bitmaps.
     */
    private byte[] data;
    /**
     * inSampleSize used when decoding data for a filtered save; e.g. 2 decodes a 4000x3000 JPEG as
     * 2000x1500.
     */
    private int glSampleSize;
    /**
     * Rotation in degrees from the EXIF of data; 90 and 270 swap which screen axis the bitmap's
     * width fills in show.
     */
    private int orientation;
    private boolean isFrontCamera;
    /**
     * Passed to the gallery insert as the image's width and height in both save paths.
     */
    private CameraSize cameraSize;

    public PicPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init inflates and binds the children first; it does not touch mActivity, which is only
        // assigned afterwards.
        init(context);
        mActivity = (CameraActivity) context;
    }

    /**
     * dark true selects the plain icon set (and the shadow filter icon), false the dark_ variants;
     * show passes true when 20dp or less of space remains below the picture.
     */
    private void changeTheme(boolean dark) {
        mEditBtn.setImageResource(dark ? R.drawable.vector_preview_edit : R.drawable.vector_preview_dark_edit);
        mShareBtn.setImageResource(dark ? R.drawable.vector_preview_share : R.drawable.vector_preview_dark_share);
        mBackBtn.setImageResource(dark ? R.drawable.vector_preview_back : R.drawable.vector_preview_dark_back);
        mFilterBtn.setImageResource(dark ? R.drawable.vector_filter_icon_shadow : R.drawable.vector_filter_icon);
    }

    /**
     * Re-renders the preview from mScaleSrcBitmap on BackgroundExecutor and sets the result on the UI
     * thread. The progress view stays visible until then, and save, edit, share and back all
     * return early while it is visible.
     */
    public void changeFilter(final GpuFilter filter) {
        mProgress.setVisibility(View.VISIBLE);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GpuFilter tempFilter = FilterManager.createFilter(filter, mActivity);
                if (null == tempFilter) {
                    // 无滤镜，直接复制原图
                    Bitmap bitmap = Bitmap.createBitmap(mScaleSrcBitmap);
                    ImageSaver.applyWatermark(bitmap, orientation, getContext(), isFrontCamera);
                    mScaleGlBitmap = bitmap;
                } else {
                    FilterRenderer renderer = new FilterRenderer(mActivity);
                    // The filter receives the live camera view parameters before rendering, so
                    // mActivity.mCameraView must still exist when the task runs.
                    tempFilter.setCameraParams(mActivity.mCameraView.getParams());
                    renderer.setFilter(tempFilter);
                    renderer.setImage(mScaleSrcBitmap);
                    Bitmap bitmap = renderer.render(false);

                    ImageSaver.applyWatermark(bitmap, orientation, getContext(), isFrontCamera);
                    mScaleGlBitmap = bitmap;
                }
                // Setting the bitmap and hiding the progress view happen together on the UI
                // thread, and hiding it releases the busy guard.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoadUtils.setBitmapSafely(mPic, mScaleGlBitmap);
                        mProgress.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Produces the image for edit and share in display orientation: rotate by orientation, then
     * mirror only for a front camera with front mirroring enabled. When neither applies the matrix
     * stays identity and the displayed bitmap itself is returned; otherwise a new bitmap is built,
     * e.g. orientation 90 turns a 1440x1080 preview into 1080x1440.
     */
    public Bitmap getBitmap() {
        Matrix matrix = new Matrix();
        matrix.preRotate(orientation);
        if (CameraPrefs.getInstance().isFrontMirror()) {
            if (isFrontCamera) {
                // postScale runs after the rotation, so the mirror flips the already rotated image
                // left to right.
                matrix.postScale(-1, 1);
            }
        }
        if (matrix.isIdentity()) {
            return mScaleGlBitmap;
        }
        return Bitmap.createBitmap(mScaleGlBitmap, 0, 0, mScaleGlBitmap.getWidth(), mScaleGlBitmap.getHeight(), matrix,
                true);
    }

    public void init(Context context) {
        // Inflates the layout into this FrameLayout and starts hidden; show() makes it visible.
        inflate(context, R.layout.view_pic_preview, this);
        setVisibility(GONE);
        mEditBtn = findViewById(R.id.btn_edit);
        mEditBtn.setOnClickListener(this);
        mShareBtn = findViewById(R.id.btn_share);
        mShareBtn.setOnClickListener(this);
        mBackBtn = findViewById(R.id.review_back_btn);
        mBackBtn.setOnClickListener(this);
        mFilterBtn = findViewById(R.id.review_filter_btn);
        mFilterBtn.setOnClickListener(this);
        mCompareBtn = findViewById(R.id.compare_btn);
        mCompareBtn.setOnTouchListener(this);
        // The save button needs no field; onClick tells it apart by id.
        findViewById(R.id.save_btn).setOnClickListener(this);
        mPic = findViewById(R.id.pic_preview);
        mProgress = findViewById(R.id.preview_progress);
    }

    /**
     * Ignored while a filter or save task is running; otherwise drops the displayed bitmap and
     * hides the view, which notifies the visibility listener.
     */
    public void onBackPressed() {
        if (mProgress.getVisibility() != View.VISIBLE) {
            mPic.setImageDrawable(null);
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.save_btn) {
            // A visible progress view means a render or save is running, so a second tap is
            // ignored.
            if (mProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            mProgress.setVisibility(View.VISIBLE);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // One options object serves both paths; only the filtered path sets inSampleSize on
            // it, inside its task.
            options.inMutable = true;
            final GpuFilter currentFilter = mActivity.getCurrentFilter();
            final GpuFilter noneFilter = mActivity.getCameraFilterFactory().getNoneFilter();
            // No filter or the none filter saves the decoded original directly, skipping the GL
            // renderer.
            if (null == currentFilter || currentFilter == noneFilter) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Decoded from the full JPEG bytes without a sample size, so the saved
                        // file keeps the capture's full resolution.
                        ExifData exif = ExifHelper.parseExif(data);
                        String saveBitmap = ImageSaver.saveBitmap(
                                BitmapFactory.decodeByteArray(data, 0, data.length, options), exif, isFrontCamera,
                                orientation, getContext());
                        ImageSaver.addImageToGallery(getContext(), saveBitmap, cameraSize.width, cameraSize.height);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Completion clears the preview, posts a gallery change event, and
                                // hides both the progress view and this view.
                                mPic.setImageDrawable(null);
                                EventBus.getDefault().post(ImageDataChangeEvent.create(0));
                                mProgress.setVisibility(View.GONE);
                                setVisibility(View.GONE);
                            }
                        });
                    }
                });
                // Returns so the filtered path below is not also started.
                return;
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The filtered path decodes downsampled by glSampleSize before rendering,
                    // unlike the unfiltered path.
                    options.inSampleSize = glSampleSize;
                    FilterRenderer renderer = new FilterRenderer(mActivity);
                    // A fresh filter instance is made for this render; when it is null, no camera
                    // parameters are set on it.
                    GpuFilter tempFilter = FilterManager.createFilter(currentFilter, mActivity);
                    if (null != tempFilter) {
                        tempFilter.setCameraParams(mActivity.mCameraView.getParams());
                    }
                    renderer.setFilter(tempFilter);
                    renderer.setImage(BitmapFactory.decodeByteArray(data, 0, data.length, options));
                    Bitmap bitmap = renderer.render(false);
                    ExifData exif = ExifHelper.parseExif(data);

                    String path = ImageSaver.saveBitmap(bitmap, exif, isFrontCamera, orientation, getContext());
                    ImageSaver.addImageToGallery(getContext(), path, cameraSize.width, cameraSize.height);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPic.setImageDrawable(null);
                            EventBus.getDefault().post(ImageDataChangeEvent.create(0));
                            mProgress.setVisibility(View.GONE);
                            setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else if (viewId == R.id.btn_edit) {
            if (mProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            // Edit runs on the UI thread: it writes getBitmap() as a JPEG named camera_photo in
            // the external cache directory and opens PhotoEditorActivity on that file with request
            // code 3.
            Activity activity = (Activity) getContext();
            File cacheDir = activity.getExternalCacheDir();
            File destFilePath = new File(cacheDir, "camera_photo");
            BitmapSaver.saveBitmap(getBitmap(), destFilePath, Bitmap.CompressFormat.JPEG, false);
            Intent intent = new Intent(activity, PhotoEditorActivity.class);
            intent.setData(Uri.fromFile(destFilePath));
            activity.startActivityForResult(intent, 3);
        } else if (viewId == R.id.btn_share) {
            if (mProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            // Shares the rotated and mirrored image from getBitmap, not a saved file.
            IntentUtils.shareBitmap(getContext(), getBitmap());
        } else if (viewId == R.id.review_back_btn) {
            // Back delegates to the activity instead of hiding this view directly.
            mActivity.onBackPressed();
        } else if (viewId == R.id.review_filter_btn) {
            mActivity.popupFilter(false);
        } else {
            // 隐藏滤镜面板
            mActivity.hiddenFilter();
        }
    }

    /**
     * Returning true consumes every event on the compare button, so it gets no click. While it is
     * pressed the unfiltered bitmap is shown, and on release or cancel the filtered one comes
     * back. With no source bitmap yet, events are still consumed but nothing changes.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        if (viewId == R.id.compare_btn && null != mScaleSrcBitmap) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);
                ImageLoadUtils.setBitmapSafely(mPic, mScaleSrcBitmap);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ImageLoadUtils.setBitmapSafely(mPic, mScaleGlBitmap);
                v.setPressed(false);
            }
        }
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires for ancestors' visibility changes; the changedView check
        // forwards only this view's own.
        if (null != visibilityChangedListener && changedView == this) {
            visibilityChangedListener.onVisibilityChange(visibility);
        }
    }

    private VisibilityChangedListener visibilityChangedListener;
    /**
     * Bottom margin for the button bar; it is applied, and used in the icon choice, only at the
     * next show.
     */
    private int mBottomMargin;

    public interface VisibilityChangedListener {
        public void onVisibilityChange(int visibility);
    }

    public void setBottomBtnMargin(int margin) {
        mBottomMargin = margin;
    }

    public void setVisibilityChanged(VisibilityChangedListener listener) {
        visibilityChangedListener = listener;
    }

    /**
     * Call this with the filtered preview, the unfiltered source and the JPEG bytes of one capture
     * before changeFilter, save, edit, share or getBitmap. The watermark is applied to bitmap,
     * which then becomes the displayed image.
     */
    public void show(Bitmap bitmap, Bitmap srcBitmap, byte[] data, boolean isFrontWayVideo, int glSampleSize,
            CameraSize size, CameraView cameraView) {
        mScaleSrcBitmap = srcBitmap;
        isFrontCamera = isFrontWayVideo;
        this.data = data;
        this.glSampleSize = glSampleSize;
        cameraSize = size;
        ExifData exifData = ExifHelper.parseExif(data);
        orientation = ExifHelper.getExifOrientation(exifData);
        ImageSaver.applyWatermark(bitmap, orientation, getContext(), isFrontWayVideo);
        mScaleGlBitmap = bitmap;
        // Scale and rotation are reset on each call so a previous capture's mirroring does not
        // carry over.
        mPic.setScaleY(1f);
        mPic.setScaleX(1f);
        mPic.setRotation(orientation);
        View bottomLayout = findViewById(R.id.bottom_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        FrameLayout.LayoutParams picParams = (FrameLayout.LayoutParams) mPic.getLayoutParams();
        FrameLayout.LayoutParams compare = (FrameLayout.LayoutParams) mCompareBtn.getLayoutParams();
        // Upright (0 or 180): the view is screen width + 1 wide and its height follows the
        // bitmap's aspect plus 2, e.g. a 1080x1440 bitmap on a 1080 screen gives 1081x1442.
        // Mirroring flips X.
        if (90 != orientation && 270 != orientation) {
            float height = (float) mScaleGlBitmap.getHeight() / mScaleGlBitmap.getWidth();
            picParams.width = App.screenWidth + 1;
            int realHeight = (int) (App.screenWidth * height + 2);
            picParams.height = realHeight;
            if (isFrontWayVideo && CameraPrefs.getInstance().isFrontMirror()) {
                mPic.setScaleX(-1);
            }
        } else {
            // Rotated 90 or 270: width and height swap roles so that after setRotation the image
            // spans the screen width, e.g. a 1440x1080 bitmap gives 1442x1081, shown as 1081x1442.
            // Mirroring flips Y, which appears horizontal after the rotation.
            float width = (float) mScaleGlBitmap.getWidth() / mScaleGlBitmap.getHeight();
            int realWidth = (int) (App.screenWidth * width + 2);
            picParams.width = realWidth;
            picParams.height = App.screenWidth + 1;
            if (isFrontWayVideo && CameraPrefs.getInstance().isFrontMirror()) {
                mPic.setScaleY(-1);
            }
        }
        // Half the difference between the space above and below the camera view; e.g. top 200 and
        // bottom 1640 on a 2000 screen give (200 - 360) / 2 = -80.
        picParams.topMargin = (cameraView.getTop() - (App.screenHeight - cameraView.getBottom())) / 2;
        params.bottomMargin = mBottomMargin;
        bottomLayout.setLayoutParams(params);
        mPic.setLayoutParams(picParams);
        mCompareBtn.setLayoutParams(compare);

        ImageLoadUtils.setBitmapSafely(mPic, mScaleGlBitmap);
        setVisibility(VISIBLE);
        // picSize is the picture's on-screen height after rotation. Continuing with 1442 and -80,
        // the compare top margin is -80 + 144.2 - 721 = -656. With a bottom margin of 100, the
        // space below is 2000 - (1000 + 721 - 80) - 100 = 259px, which is over 20dp, so the dark_
        // icons are used.
        int picSize = (90 == orientation || 270 == orientation) ? picParams.width : picParams.height;
        int picHeight = picSize / 2;
        compare.topMargin = (int) (picParams.topMargin + 0.1 * picSize - picHeight);
        // 根据图片下方剩余空间切换按钮图标
        changeTheme(!(App.screenHeight - (App.screenHeight / 2 + picHeight + picParams.topMargin) - mBottomMargin > DensityUtils.dp2px(mActivity, 20f)));
    }
}
