/*
 * Shows a just-captured photo for review and lets the user save, edit or share it. open() sends
 * layout and effect settings as Intent extras and hands the JPEG bytes, watermark bitmap and
 * filter over through DataHolder. bindView reads them back and, on an IO thread, builds a
 * downsampled preview: it decodes the bytes, then applies the filter chain, the auto-level
 * rotation and crop, the EXIF rotation, mirroring and watermarks, and finally shows the result.
 * The volatile isPrepared flag, set by that worker, gates saving, and saving reprocesses the
 * full-size bytes with the same settings. Collage pictures skip every step after decoding.
 */
package com.prisario.camerapro.activity;

import app.camera.ExifHelper;
import app.camera.LocationHelper;
import app.camera.PhotoSaver;
import app.camera.PhotoUtils;
import app.camera.CameraPreferences;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.effect.FilterManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.entity.AutoLevelClipData;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.utils.BitmapSaver;
import com.lb.library.AndroidUtil;
import com.lb.library.DataHolder;
import com.lb.library.WindowStyleUtil;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

import res.DrawableLoader;
import filter.GpuFilter;
import exif.ExifData;
import core.app.editor.camera.gl.render.FilterRenderer;
import model.ViewLayoutInfo;

public class ReviewPictureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key names shared by both channels: BITMAP_DATA, FILTER_TYPE and WATERMARK_BITMAP are
     * DataHolder keys, and all others are Intent extra names.
     */
    public static final String BITMAP_DATA = "BITMAP_DATA";
    public static final String FILTER_TYPE = "FILTER_TYPE";
    public static final String IMAGE_VIEW_HEIGHT = "IMAGE_VIEW_HEIGHT";
    public static final String IMAGE_VIEW_WIDTH = "IMAGE_VIEW_WIDTH";
    public static final String IMAGE_VIEW_GRAVITY = "IMAGE_VIEW_GRAVITY";
    public static final String IMAGE_VIEW_TOP_MARGIN = "IMAGE_VIEW_TOP_MARGIN";
    public static final String PIC_WIDTH = "PIC_WIDTH";
    public static final String PIC_HEIGHT = "PIC_HEIGHT";
    public static final String IS_COLLAGE = "IS_COLLAGE";

    public static final String BLUR_RADIUS = "BLUR_RADIUS";
    public static final String VIGNETTE_PROGRESS = "VIGNETTE_PROGRESS";
    public static final String IS_MIRROR = "IS_MIRROR";
    public static final String AUTO_LEVEL_CLIPDATA = "AUTO_LEVEL_CLIPDATA";
    public static final String WATERMARK_BITMAP = "WATERMARK_BITMAP";
    public static final String COLOR_TEMPERATURE_PROGRESS = "COLOR_TEMPERATURE_PROGRESS";
    public static final String BLUR_CENTER_X = "BLUR_CENTER_X";
    public static final String BLUR_CENTER_Y = "BLUR_CENTER_Y";

    private ImageView mReviewView;
    /**
     * Set once in bindView; the same timestamp feeds the preview date watermark and the saved
     * file, so both show the same time.
     */
    private long currentTimeMillis;
    /**
     * Stays null for collages or when no filter chain is built; it is passed to PhotoSaver as is,
     * so the full-size save uses the same filter as the preview.
     */
    private FilterRenderer gpuImage;
    private boolean isSaving;
    /**
     * EXIF rotation in degrees read from the JPEG; it stays 0 for collages because their EXIF is
     * never parsed.
     */
    private int orientation;
    private ExifData exif;
    private Bitmap watermark;

    /**
     * Downsampled preview, replaced by each processing step; edit and share also work from this
     * bitmap rather than from the full-size bytes.
     */
    private Bitmap mScaleSrcBitmap;
    private boolean isCollage;
    private byte[] bitmapData;
    private int picWidth;
    private int picHeight;
    private int vignetteProgress;//晕影亮度
    private float blurRadius;//模糊范围
    private float blurCenterX;//模糊中心X比例
    private float blurCenterY;//模糊中心Y比例
    private boolean isMirror;
    private AutoLevelClipData autoLevelClipData;
    private int colorTemperatureProgress;
    /**
     * Written by the IO worker and read by onClick on the UI thread, hence volatile; it becomes
     * true only after the last change to mScaleSrcBitmap.
     */
    private volatile boolean isPrepared;


    /**
     * The byte array, bitmap and filter go through DataHolder instead of the Intent, whose extras
     * are limited by the binder transaction size. Request code 2 identifies this screen in the
     * caller's onActivityResult.
     */
    public static void open(Activity activity, ViewLayoutInfo imageViewLayoutInfo, byte[] bitmapData,
                            GpuFilter gpuFilter, int picWidth, int picHeight,
                            boolean isCollage, boolean isMirror, float blurCoordinateX,
                            float blurCoordinateY, float blurRadius, int vignetteProgress, int colorTemperatureProgress,
                            Bitmap waterMarkBitmap, AutoLevelClipData autoLevelClipData) {
        Intent intent = new Intent(activity, ReviewPictureActivity.class);
        intent.putExtra(IMAGE_VIEW_HEIGHT, imageViewLayoutInfo.height);
        intent.putExtra(IMAGE_VIEW_WIDTH, imageViewLayoutInfo.width);
        intent.putExtra(PIC_WIDTH, picWidth);
        intent.putExtra(PIC_HEIGHT, picHeight);
        intent.putExtra(IMAGE_VIEW_GRAVITY, imageViewLayoutInfo.gravity);
        intent.putExtra(IMAGE_VIEW_TOP_MARGIN, imageViewLayoutInfo.topMargin);
        intent.putExtra(IS_COLLAGE, isCollage);
        intent.putExtra(BLUR_CENTER_X, blurCoordinateX);
        intent.putExtra(BLUR_CENTER_Y, blurCoordinateY);
        intent.putExtra(BLUR_RADIUS, blurRadius);
        intent.putExtra(VIGNETTE_PROGRESS, vignetteProgress);
        intent.putExtra(AUTO_LEVEL_CLIPDATA, autoLevelClipData);
        intent.putExtra(IS_MIRROR, isMirror);
        intent.putExtra(COLOR_TEMPERATURE_PROGRESS, colorTemperatureProgress);
        DataHolder.put(BITMAP_DATA, bitmapData);
        DataHolder.put(WATERMARK_BITMAP, waterMarkBitmap);
        DataHolder.put(FILTER_TYPE, gpuFilter);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Without the JPEG bytes there is nothing to show, so the activity closes before any
        // window setup or worker starts.
        bitmapData = (byte[]) DataHolder.get(BITMAP_DATA, true);
        if (bitmapData == null) {
            finish();
            return;
        }
        watermark = (Bitmap) DataHolder.get(WATERMARK_BITMAP, true);
        WindowStyleUtil.setFullScreen(this);
        // These flags are what updateSystemUI restores when it switches the bars back on.
        systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
        }
        // isHidden starts false, so this first call switches to immersive mode.
        updateSystemUI();
        Intent intent = getIntent();
        currentTimeMillis = System.currentTimeMillis();
        picWidth = intent.getIntExtra(PIC_WIDTH, 0);
        picHeight = intent.getIntExtra(PIC_HEIGHT, 0);
        mReviewView = findViewById(R.id.review_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mReviewView.getLayoutParams();
        // When an extra is missing, the view falls back to a centered, full-screen size.
        layoutParams.gravity = intent.getIntExtra(IMAGE_VIEW_GRAVITY, Gravity.CENTER);
        layoutParams.height = intent.getIntExtra(IMAGE_VIEW_HEIGHT, App.screenHeight);
        layoutParams.width = intent.getIntExtra(IMAGE_VIEW_WIDTH, App.screenWidth);
        layoutParams.topMargin = intent.getIntExtra(IMAGE_VIEW_TOP_MARGIN, 0);
        isCollage = intent.getBooleanExtra(IS_COLLAGE, false);
        mReviewView.setLayoutParams(layoutParams);
        // Blur and vignette defaults apply only when the caller omitted the values; open() always
        // supplies them.
        blurCenterX = intent.getFloatExtra(BLUR_CENTER_X, 0.5f);
        blurCenterY = intent.getFloatExtra(BLUR_CENTER_Y, 0.5f);
        blurRadius = intent.getFloatExtra(BLUR_RADIUS, 0.32f);
        vignetteProgress = intent.getIntExtra(VIGNETTE_PROGRESS, 50);
        isMirror = intent.getBooleanExtra(IS_MIRROR, false);
        colorTemperatureProgress = intent.getIntExtra(COLOR_TEMPERATURE_PROGRESS, -1);
        autoLevelClipData = intent.getParcelableExtra(AUTO_LEVEL_CLIPDATA);
        // Decoding and pixel work run off the UI thread; the UI is touched only through
        // runOnUiThread.
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                if (!isCollage) {
                    exif = ExifHelper.parseExif(bitmapData);
                    orientation = ExifHelper.getExifOrientation(exif);
                }
                // The sample size comes from the shorter picture side divided by the screen width,
                // rounded up. For example, 3000x4000 on a 1080-wide screen gives ceil(2.78) = 3.
                // If either size is 0, the result is 0, which the decoder treats as 1.
                int picSize = Math.min(picWidth, picHeight);
                String address = LocationHelper.getInstance().getDisplayAddress();
                boolean isWriteLocation = CameraPreferences.getInstance().isWriteLocationWatermark()
                        && !TextUtils.isEmpty(address);
                boolean isWriteDate = CameraPreferences.getInstance().isWriteDateWatermark();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = (int) Math.ceil((float) picSize / App.screenWidth);
                // A mutable bitmap is requested only when one of the watermark steps below will
                // run.
                options.inMutable = isWriteLocation || isWriteDate || watermark != null;
                mScaleSrcBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
                // A collage is shown exactly as decoded: no EXIF rotation, filter, auto-level,
                // mirror or watermark.
                if (isCollage) {
                    isPrepared = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mReviewView.setImageBitmap(mScaleSrcBitmap);
                        }
                    });
                    return;
                }
                // The blur center arrives in capture-view proportions. It is remapped for sensor
                // and EXIF orientation before the filter chain uses it.
                PointF blurPointF = PhotoCameraView.getNewBlurCenterPoint(CameraController.getInstance().getSensorOrientation(),
                        orientation, blurCenterX, blurCenterY);
                blurCenterX = blurPointF.x;
                blurCenterY = blurPointF.y;
                GpuFilter gpuFilter = FilterManager.buildFilterChain((GpuFilter) DataHolder.get(FILTER_TYPE, false),
                        false, true, blurCenterX, blurCenterY, blurRadius,
                        vignetteProgress, colorTemperatureProgress);
                // With no chain, the preview stays unfiltered and gpuImage remains null for the
                // save.
                if (gpuFilter != null) {
                    gpuImage = new FilterRenderer(ReviewPictureActivity.this);
                    gpuImage.setFilter(gpuFilter);
                    gpuImage.setImage(mScaleSrcBitmap);
                    mScaleSrcBitmap = gpuImage.render(false);
                }
                Matrix matrix = new Matrix();
                int bmpWidth = mScaleSrcBitmap.getWidth();
                int bmpHeight = mScaleSrcBitmap.getHeight();
                if (autoLevelClipData != null) {
                    // The leftover tilt is turned into the smaller correction within ±45 degrees.
                    // For a back camera, 60 becomes -30 and 20 stays 20; a front camera negates
                    // both, giving 30 and -20.
                    int autoLevelAngle = autoLevelClipData.angle % 90;
                    boolean isFrontCamera = CameraController.getInstance().isFrontCamera();
                    double outWidth;
                    double outHeight;
                    // At 90 or 270 degrees the stored image is sideways, so the width and height
                    // ratios swap axes. For example, a 1000x750 bitmap with widthRatio 0.8 and
                    // heightRatio 0.9 gives an output of 900x600.
                    if (orientation == 270 || orientation == 90) {
                        outWidth = bmpWidth * autoLevelClipData.heightRatio;
                        outHeight = bmpHeight * autoLevelClipData.widthRatio;
                    } else {
                        outWidth = autoLevelClipData.widthRatio * bmpWidth;
                        outHeight = autoLevelClipData.heightRatio * bmpHeight;
                    }
                    matrix.postRotate(isFrontCamera ? (autoLevelAngle <= 45 ? -autoLevelAngle : (90 - autoLevelAngle))
                                    : (autoLevelAngle <= 45 ? autoLevelAngle : autoLevelAngle - 90),
                            bmpWidth / 2, bmpHeight / 2);
                    // Rotating through createBitmap enlarges the bitmap to the rotated bounding
                    // box, so the width and height must be read again.
                    mScaleSrcBitmap = Bitmap.createBitmap(mScaleSrcBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
                    //根据matrix后的新宽高
                    bmpWidth = mScaleSrcBitmap.getWidth();
                    bmpHeight = mScaleSrcBitmap.getHeight();
                    Bitmap resultBmp = Bitmap.createBitmap((int) outWidth, (int) outHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resultBmp);
                    Paint paint = new Paint();
                    // Centering the larger rotated image on the smaller canvas crops equal margins
                    // from each side. For example, 1100x900 drawn into 900x600 is offset by (-100,
                    // -150).
                    canvas.drawBitmap(mScaleSrcBitmap, (float) ((outWidth - bmpWidth) / 2.0), (float) ((outHeight - bmpHeight) / 2.0), paint);
                    matrix.reset();
                    // The EXIF rotation comes first and the mirror is post-applied, so the flip is
                    // horizontal in the upright image.
                    if (orientation > 0) {
                        matrix.setRotate(orientation);
                        if (isMirror) {
                            matrix.postScale(-1, 1);
                        }
                        mScaleSrcBitmap = Bitmap.createBitmap(resultBmp, 0, 0, resultBmp.getWidth(),
                                resultBmp.getHeight(), matrix, false);
                    } else {
                        if (isMirror) {
                            matrix.setScale(-1, 1);
                            mScaleSrcBitmap = Bitmap.createBitmap(resultBmp, 0, 0,
                                    resultBmp.getWidth(), resultBmp.getHeight(), matrix, false);
                        } else {
                            mScaleSrcBitmap = resultBmp;
                        }
                    }
                    // In this branch no bitmap watermark is drawn, and the later save call also
                    // receives null for it.
                    watermark = null;
                } else {
                    // Without auto-level data, rotation (0 leaves the image as is) and the mirror
                    // happen in a single copy.
                    matrix.setRotate(orientation);
                    if (isMirror) {
                        matrix.postScale(-1, 1);
                    }
                    mScaleSrcBitmap = Bitmap.createBitmap(mScaleSrcBitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);
                }
                // The same condition chose a mutable decode earlier; the date uses the capture
                // timestamp.
                if (isWriteLocation || isWriteDate || watermark != null) {
                    mScaleSrcBitmap = PhotoUtils.drawWatermark(mScaleSrcBitmap,
                            0, currentTimeMillis,
                            address, isWriteLocation, isWriteDate,
                            watermark);
                }
                isPrepared = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReviewView.setImageBitmap(mScaleSrcBitmap);
                    }
                });
            }
        });
        findViewById(R.id.save_btn).setOnClickListener(this);
        setTopDrawable((TextView) findViewById(R.id.return_btn), R.drawable.vector_review_picture_return);
        setTopDrawable((TextView) findViewById(R.id.edit_btn), R.drawable.vector_review_picture_edit);
        setTopDrawable((TextView) findViewById(R.id.share_btn), R.drawable.vector_review_picture_share);
        findViewById(R.id.root_view).setOnClickListener(this);
        changeNavigationBarColor(Color.BLACK, false);
    }

    /**
     * setCompoundDrawables draws nothing unless bounds are set, so intrinsic bounds are applied
     * first. The click listener is registered here as well.
     */
    private void setTopDrawable(TextView textView, int resId) {
        Drawable drawable = DrawableLoader.getDrawable(this, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_review_picture;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.return_btn) {
            AndroidUtil.end(this);
        } else if (id == R.id.save_btn) {
            // Saving waits until preview processing has finished, and it ignores taps while a save
            // is running.
            if (!isPrepared || mScaleSrcBitmap == null || isSaving) {
                return;
            }
            isSaving = true;
            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    // The full-size original bytes are saved, not the preview. Mirroring is
                    // requested only for non-collage shots, matching the preview.
                    String path = PhotoSaver.saveJpegData(bitmapData, exif, orientation,
                            !isCollage && isMirror,
                            gpuImage, picWidth, picHeight, currentTimeMillis, watermark,
                            autoLevelClipData);
                    // Only a non-empty path reports RESULT_OK and closes the screen; otherwise
                    // nothing further happens.
                    if (!TextUtils.isEmpty(path)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                AndroidUtil.end(ReviewPictureActivity.this);
                                isSaving = false;
                            }
                        });
                    }
                }
            });
        } else if (id == R.id.edit_btn) {
            if (mScaleSrcBitmap == null) {
                return;
            }
            // The editor receives the downsampled preview, written as a JPEG into the external
            // cache under a millisecond-based name; request code 1 marks the editor's result.
            File file = new File(getExternalCacheDir(), "" + System.currentTimeMillis());
            BitmapSaver.saveBitmap(mScaleSrcBitmap, file, Bitmap.CompressFormat.JPEG, false);
            PhotoEditor.openEditor(this, 1, new EditorParams()
                    .setSavePath(CameraPreferences.getInstance().getSavePath())
                    .setPhotoPath(file.getAbsolutePath()));
        } else if (id == R.id.share_btn) {
            if (mScaleSrcBitmap == null) {
                return;
            }
            // Sharing inserts the preview into MediaStore to get a content URL; if the insert
            // returns null, the tap does nothing.
            String url = MediaStore.Images.Media.insertImage(getContentResolver(),
                    mScaleSrcBitmap, System.currentTimeMillis() + ".jpg", "image");
            if (url == null) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, getString(R.string.camera_share)));
        } else if (id == R.id.root_view) {
            // Tapping anywhere on the root toggles the system bars.
            updateSystemUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen brightness is raised only when the HD preview preference is on.
        if (CameraPreferences.getInstance().isHdPreview()) {
            PhotoUtils.setScreenBrightness(this, true);
        }
    }

    /**
     * Alternates between the flags saved in bindView and sticky immersive full-screen, flipping
     * isHidden each time.
     */
    public void updateSystemUI() {
        if (isHidden) {
            isHidden = false;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else {
            isHidden = true;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Filled in bindView from the window's flags plus layout-hide-navigation.
     */
    private int systemUiVisibility;
    boolean isHidden = false;

}
