/*
 * Shows a just-captured photo for review after stamping the enabled time and location watermarks
 * into its pixels. show reads the EXIF orientation and watermarks the bitmap in place. It then
 * either sizes, rotates and mirrors the ImageView and reveals the panel, or, when auto-save is on
 * or preview is off, hands the bitmap to PicShowRunnable on BackgroundExecutor without showing
 * anything. Edit and share rebuild an upright bitmap from what the ImageView draws, through
 * getBitmap. Save shows the progress view and runs PicSaveRunnable on BackgroundExecutor; while
 * the progress view is visible, the edit, share, save and back actions return without acting.
 */
package net.prisario.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lb.library.DensityUtils;

import java.text.SimpleDateFormat;

import lib.editor.core.launch.EditorLauncher;
import net.prisario.camera.App;
import net.prisario.camera.core.exif.ExifInfo;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import net.prisario.camera.common.utils.CameraSettings;
import net.prisario.camera.common.utils.ExifUtils;
import net.prisario.camera.common.utils.MediaUris;
import net.prisario.camera.common.utils.ShareUtils;
import net.prisario.camera.common.utils.ThumbLoader;

import photo.selfie.beauty.candy.camera.R;

/**
 * 静态预览图片界面
 */
public class PicPreviewView extends FrameLayout implements View.OnClickListener {
	ImageView mPic;
	View mProgress;
	/**
	 * Clockwise rotation in degrees taken from the EXIF data in show; drawWaterMark, the layout in
	 * show and getBitmap treat 90 and 270 as the sideways cases.
	 */
	private int orientation;
	/**
	 * The capture after canDrawWaterMark, which draws into the bitmap it was passed and returns
	 * that same object.
	 */
	Bitmap bitmap;
	/**
	 * Only set when the preview is shown; the background branch of show passes exif straight to
	 * PicShowRunnable.
	 */
	ExifInfo exif;
	boolean isFrontCamera;
	Handler handler = new PicPreviewHandler(this);

	public interface VisibilityChangedListener {
		void onVisibilityChanged(int visibility);
	}

	private VisibilityChangedListener visibilityChangedListener;

	public PicPreviewView(Context context) {
		super(context);
		init(context);
	}

	public PicPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PicPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Reads the settings at call time. Location text is drawn only when the location watermark is
	 * on, location is available and the text is non-empty. With neither watermark wanted, the
	 * bitmap comes back untouched.
	 */
	public Bitmap canDrawWaterMark(Bitmap bitmap, int orientation) {
		boolean isDrawLocation = CameraSettings.getInstance().isLocationAvailable(getContext());
		String locationText = CameraSettings.getInstance().getLocationText();
		boolean canDrawLocation = CameraSettings.getInstance().isLocationWatermarkEnabled() && isDrawLocation && !TextUtils.isEmpty(locationText);
		boolean canDrawTime = CameraSettings.getInstance().isTimeWatermarkEnabled();
		if (canDrawLocation || canDrawTime)
			return drawWaterMark(canDrawLocation, canDrawTime, locationText, bitmap, orientation);

		return bitmap;
	}

	public Bitmap drawWaterMark(boolean canDrawLocation, boolean canDrawTime, String locationText, Bitmap bitmap, int orientation) {
		// Drawing through a Canvas changes the passed bitmap itself, so it must be mutable; Canvas
		// throws IllegalStateException for an immutable one.
		Canvas canvas = new Canvas(bitmap);
		// Rotating back by the EXIF angle around the centre makes text drawn at the bottom-right
		// read upright once the image is shown rotated by that angle.
		canvas.rotate(-orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		// The preview and getBitmap flip the image again for a mirrored front camera, so text
		// drawn flipped here reads normally there.
		if (isFrontCamera && CameraSettings.getInstance().isFrontMirrorEnabled()) {
			canvas.translate(canvas.getWidth(), 0f);
			canvas.scale(-1f, 1f);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int textWidth = bitmap.getWidth(), textHeight = bitmap.getHeight();
		// In the rotated frame a sideways image's width and height trade places; e.g. a 4000x3000
		// bitmap at 90 gives textWidth 3000, text size 93.75 px and padding about 46.9 px.
		if (orientation == 90 || orientation == 270) {
			textWidth = bitmap.getHeight();
			textHeight = bitmap.getWidth();
		}
		paint.setTextSize(textWidth / 32f);
		paint.setColor(Color.WHITE);
		paint.setAlpha(240);
		float paddingY = textWidth / 64f;
		// distance of the location text from the bottom edge
		float offsetY = paddingY;
		if (canDrawTime) {
			String format = CameraSettings.getInstance().getDateFormat() + " " + (CameraSettings.getInstance().getHourFormat() == 24 ? "HH:mm:ss" : "hh:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String time = sdf.format(System.currentTimeMillis());
			Rect cur = new Rect();
			paint.getTextBounds(time, 0, time.length(), cur);
			// X and Y are the bottom-right corner of the rotated frame (the centre plus half its
			// size), pulled in by the text width and the padding; drawText's y is the baseline.
			canvas.drawText(time, bitmap.getWidth() / 2f + textWidth / 2f - cur.width() - paddingY, bitmap.getHeight() / 2f + textHeight / 2f - paddingY, paint);
			// The location line goes one more padding plus the time text's height above the time
			// line.
			offsetY = paddingY * 2f + cur.height();
		}
		if (canDrawLocation && !TextUtils.isEmpty(locationText)) {
			Rect cur = new Rect();
			paint.getTextBounds(locationText, 0, locationText.length(), cur);
			canvas.drawText(locationText, bitmap.getWidth() / 2f + textWidth / 2f - cur.width() - paddingY, bitmap.getHeight() / 2f + textHeight / 2f - offsetY, paint);
		}
		return bitmap;
	}

	/**
	 * View.draw paints the view's content without its own rotation and scale properties, so the
	 * snapshot is unrotated and unmirrored at the view's layout size. The matrix then applies the
	 * EXIF rotation and the mirror flip to match the screen, and the result has the view's
	 * resolution, not the capture's.
	 */
	public Bitmap getBitmap() {
		int width = mPic.getWidth();
		int height = mPic.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mPic.draw(canvas);

		Matrix matrix = new Matrix();
		matrix.preRotate(orientation);
		if (CameraSettings.getInstance().isFrontMirrorEnabled() && isFrontCamera) {
			matrix.postScale(-1, 1);
		}
		// Orientation 0 with no mirroring leaves the snapshot as it is.
		if (matrix.isIdentity())
			return bitmap;
		else {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return bitmap;
	}

	public void init(Context context) {
		inflate(context, R.layout.view_pic_preview, this);
		// Hidden until show reveals it; being clickable keeps touches from reaching the views
		// beneath the panel.
		setVisibility(View.GONE);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.review_back_btn).setOnClickListener(this);
		findViewById(R.id.save_btn).setOnClickListener(this);
		mPic = (ImageView) findViewById(R.id.pic_preview);
		mProgress = findViewById(R.id.preview_progress);
		setClickable(true);
	}

	public void onBackPressed() {
		if(mProgress.getVisibility() == VISIBLE){
			return;
		}
		// Dropping the drawable lets the shown bitmap be released while the panel is hidden.
		mPic.setImageDrawable(null);
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_edit:
				if (mProgress.getVisibility() == VISIBLE) {
					return;
				}
				// The context must be an Activity; the editor gets the on-screen rendering, the
				// output URI and request code 1.
				EditorLauncher.startEdit((Activity) getContext(), getBitmap(),MediaUris.editOutput, 1);
				break;
			case R.id.btn_share:
				if (mProgress.getVisibility() == VISIBLE) {
					return;
				}
				ShareUtils.shareBitmap(getContext(), getBitmap());
				break;
			case R.id.review_back_btn:
				onBackPressed();
				break;
			case R.id.save_btn:
				if (mProgress.getVisibility() == VISIBLE) {
					return;
				}
				mProgress.setVisibility(VISIBLE);
				BackgroundExecutor.execute(new PicSaveRunnable(this));
			default:
				break;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Reports only changes to this view itself, not visibility changes passed down from an
		// ancestor.
		if (visibilityChangedListener != null && changedView == this) {
			visibilityChangedListener.onVisibilityChanged(visibility);
		}
	}

	public void setVisibilityChanged(VisibilityChangedListener visibilityChanged) {
		this.visibilityChangedListener = visibilityChanged;
	}

	public void show(Bitmap bitmap, ExifInfo exif, boolean isFrontCamera) {
		this.isFrontCamera = isFrontCamera;
		orientation = ExifUtils.getOrientation(exif);
		// canDrawWaterMark returns the same object in every case, so the bitmap parameter used
		// below already carries the watermark.
		this.bitmap = canDrawWaterMark(bitmap, orientation);
		if (!CameraSettings.getInstance().isAutoSaveEnabled() && CameraSettings.getInstance().isPreviewEnabled()) {
			this.exif = exif;
			mPic.setScaleY(1f);
			mPic.setScaleX(1f);
			mPic.setRotation(orientation);
			View layout = findViewById(R.id.bottom_layout);
			LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
			LayoutParams picLayoutParams = (LayoutParams) mPic.getLayoutParams();
			int bottomHeight = DensityUtils.dp2px(getContext(), 136);
			int realWidth, realHeight, displayHeight;
			// Sideways, the view is laid out as screenWidth*w/h by screenWidth so that after
			// rotating it fills the screen width; e.g. 4000x3000 with screenWidth 1080 gives a
			// 1440x1080 view shown 1080 wide and 1440 tall.
			if (orientation == 90 || orientation == 270) {
				float scale = (float) bitmap.getWidth() / bitmap.getHeight();
				realWidth = (int) (App.screenWidth * scale);
				realHeight = App.screenWidth;

				picLayoutParams.width = realWidth;
				picLayoutParams.height = realHeight;
				if (isFrontCamera && CameraSettings.getInstance().isFrontMirrorEnabled()) {
					// After a 90 or 270 rotation the view's Y axis runs across the screen, so a
					// horizontal mirror becomes a Y flip.
					mPic.setScaleY(-1f);
				}
				// the view is rotated, so its width is the height on screen
				displayHeight = realWidth;
			} else {
				float scale = (float) bitmap.getHeight() / bitmap.getWidth();
				realHeight = (int) (App.screenWidth * scale);
				realWidth = App.screenWidth;
				picLayoutParams.width = realWidth;
				picLayoutParams.height = realHeight;
				if (isFrontCamera && CameraSettings.getInstance().isFrontMirrorEnabled()) {
					mPic.setScaleX(-1f);
				}
				displayHeight = realHeight;
			}
			// With screenHeight 2340 and density 3 (136 dp = 408 px), a displayHeight of 1440
			// leaves 492. That is above 32 dp (96 px), so the image gets a 157 px bottom margin
			// and the buttons 72 dp.
			int remaining = App.screenHeight - bottomHeight - displayHeight;
			int canDrawHeight = App.screenHeight - displayHeight;
			if (remaining > DensityUtils.dp2px(getContext(), 32)) {
				picLayoutParams.bottomMargin = (int) (remaining * 0.32f);
				layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 72);
			} else if (remaining > DensityUtils.dp2px(getContext(), 8)) {
				// A small gap centres the image in the whole screen height and lowers the buttons
				// to 56 dp.
				picLayoutParams.bottomMargin = canDrawHeight / 2;
				layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 56);
			} else {
				picLayoutParams.bottomMargin = 0;
				layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 72);
			}
			layout.setLayoutParams(layoutParams);
			mPic.setLayoutParams(picLayoutParams);
			ThumbLoader.loadBitmap(mPic, bitmap);
			setVisibility(View.VISIBLE);
		} else {
			BackgroundExecutor.execute(new PicShowRunnable(this, bitmap, exif));
		}
	}
}
