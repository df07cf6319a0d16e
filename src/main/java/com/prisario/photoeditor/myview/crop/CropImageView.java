/*
 * Keeps imageMatrix, which maps original bitmap pixels into view coordinates, and imageRect, the
 * transformed picture's bounds on screen; the crop window lives in view coordinates and every edit
 * clamps it inside imageRect. updateImageMatrix rebuilds both on layout, rotation and flip, and
 * either resets the window or mirrors it. getCropRect divides by viewPerPicturePixel to report the
 * window in rotated-picture pixels, while getCropPoints maps it back through the inverse matrix to
 * original bitmap pixels for CropTask. Touches pick a mode on ACTION_DOWN (move, or a set of
 * edges), apply it on each move, and every window change is reported to the size listener.
 */
package com.prisario.photoeditor.myview.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.tasks.CropTask;
import com.prisario.photoeditor.utils.tasks.LoadUriTask;

/**
 * Shows a bitmap with a crop window over it. The window is moved by dragging inside it and
 * resized by its edges and corners, free or at a fixed aspect ratio. The picture can be rotated by
 * 90 degrees and flipped. Cropping runs in a {@link CropTask} on the original bitmap.
 * <p>
 * The picture transform is kept as a rotation followed by an optional horizontal flip; that is
 * the rotation and flag handed to the crop task.
 */
public class CropImageView extends View {

    /**
     * How the cropped bitmap is resized to a requested size; NONE keeps it as cropped.
     */
    public enum ResizeOption {
        /**
         * startCrop always passes NONE.
         */
        NONE, RESIZE_INSIDE, RESIZE_FIT, RESIZE_EXACT
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnCropWindowSizeChangeListener {
        /**
         * Size of the crop window in pixels of the picture.
         */
        void onCropWindowSizeChanged(int width, int height);
    }

    /**
     * The outcome of a crop: a bitmap or the URI it was written to, or the error.
     */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        /**
         * Filled from the window size recorded when the crop started, so it is present even when
         * the result is a URI or an error.
         */
        private final int[] bitmapSize;

        CropResult(Bitmap bitmap, Uri uri, Exception error, int[] bitmapSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.bitmapSize = bitmapSize;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        /**
         * Width and height of the cropped area in pixels of the picture.
         */
        public int[] getBitmapSize() {
            return bitmapSize;
        }
    }

    /**
     * Smallest crop side in picture pixels; resizeWindow converts it to view pixels before
     * clamping.
     */
    private static final int MIN_CROP_RESULT_SIZE = 40;
    /**
     * NONE and MOVE share touchEdges with the edge flags; every edge combination is even and
     * non-zero, so it never equals either mode.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    /**
     * Scratch matrix, refilled from imageMatrix each time getCropPoints runs.
     */
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Bounds of the rotated, flipped and scaled picture in view coordinates; empty until the first
     * layout with a bitmap.
     */
    private final RectF imageRect = new RectF();
    private final RectF cropWindow = new RectF();
    private final Path dimPath = new Path();
    private final float touchRadius;
    private final float margin;
    private Bitmap bitmap;
    /**
     * Kept in 0 to 359 and applied before the flip.
     */
    private int degreesRotated;
    private boolean flipped;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * NONE, MOVE, or an OR of edge flags; chosen on ACTION_DOWN and held until the finger lifts.
     */
    private int touchEdges;
    private float lastX;
    private float lastY;
    /**
     * A free size requested before the picture was laid out; applied once when updateImageMatrix
     * next resets the window.
     */
    private int[] pendingFreeSize;
    /**
     * Window size in picture pixels captured when a crop starts, handed back with the result.
     */
    private int[] cropSize;
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private OnCropWindowSizeChangeListener onCropWindowSizeChangeListener;

    // edge flags of a touch: which sides of the window follow the finger
    private static final int LEFT = 2;
    private static final int TOP = 4;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 16;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes given in dp; at density 2 the touch radius is 48 px and the margin 32 px.
        touchRadius = 24 * density;
        margin = 16 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        guidePaint.setColor(0x88FFFFFF);
        guidePaint.setStrokeWidth(density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3 * density);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    public void setOnCropWindowSizeChangeListener(OnCropWindowSizeChangeListener listener) {
        this.onCropWindowSizeChangeListener = listener;
    }

    /**
     * Shows a new picture, unrotated, with the crop window over all of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        degreesRotated = 0;
        flipped = false;
        updateImageMatrix(true);
    }

    /**
     * Called by {@link LoadUriTask} with the decoded picture.
     */
    public void onSetImageUriAsyncComplete(LoadUriTask.LoadResult result) {
        if (result.exception == null && result.bitmap != null) {
            setImageBitmap(result.bitmap);
            // Rotation comes after setImageBitmap because setImageBitmap resets degreesRotated to
            // 0.
            if (result.rotation != 0) {
                rotateImage(result.rotation);
            }
        }
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        // With a flip after the rotation, turning the screen picture clockwise turns the
        // unflipped one the other way.
        degreesRotated = ((degreesRotated + (flipped ? -degrees : degrees)) % 360 + 360) % 360;
        // A rotation changes the picture's shape on screen, so the window is reset rather than
        // carried over.
        updateImageMatrix(true);
    }

    public void flipImageHorizontally() {
        if (bitmap == null) {
            return;
        }
        flipped = !flipped;
        // false keeps the window and mirrors it sideways with the picture.
        updateImageMatrix(false);
    }

    /**
     * A vertical flip is a horizontal flip plus half a turn.
     */
    public void flipImageVertically() {
        if (bitmap == null) {
            return;
        }
        flipped = !flipped;
        degreesRotated = (degreesRotated + 180) % 360;
        updateImageMatrix(false);
        // updateImageMatrix mirrored the window sideways; a vertical flip mirrors it up and down
        cropWindow.offsetTo(imageRect.left + (imageRect.right - cropWindow.right), imageRect.top + (imageRect.bottom - cropWindow.bottom));
        invalidate();
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        if (fixAspectRatio) {
            // Turning the fixed ratio off keeps the current window as it is.
            applyAspectRatio();
        }
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    /**
     * Sets the ratio (width to height) and fixes the window to it.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixAspectRatio = true;
        applyAspectRatio();
    }

    public int getMinCropResultWidth() {
        return MIN_CROP_RESULT_SIZE;
    }

    public int getMinCropResultHeight() {
        return MIN_CROP_RESULT_SIZE;
    }

    /**
     * Centres a window of the given size in pixels of the (rotated) picture.
     */
    public void setCropFreeSize(int width, int height) {
        // Before layout imageRect is empty, so the size is stored; a later call before layout
        // replaces it.
        if (bitmap == null || imageRect.isEmpty()) {
            pendingFreeSize = new int[]{width, height};
            return;
        }
        // Example: a 4000 px wide picture shown 1000 px wide gives 0.25, so a request of 800x600
        // becomes a 200x150 window, each side capped at the picture's size.
        float scale = viewPerPicturePixel();
        float w = Math.min(width * scale, imageRect.width());
        float h = Math.min(height * scale, imageRect.height());
        // The window is centred on the picture, not kept at its old place, and no fixed aspect
        // ratio is applied here.
        cropWindow.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
        notifyWindowSize();
    }

    /**
     * The crop window in pixels of the rotated and flipped picture.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return new Rect();
        }
        float scale = viewPerPicturePixel();
        // Example: imageRect.left 50, window left 150, scale 0.25 gives x = 400. Coordinates are
        // in the picture as shown (rotated and flipped), not in the original bitmap.
        return new Rect(Math.round((cropWindow.left - imageRect.left) / scale), Math.round((cropWindow.top - imageRect.top) / scale),
                Math.round((cropWindow.right - imageRect.left) / scale), Math.round((cropWindow.bottom - imageRect.top) / scale));
    }

    /**
     * Crops into a bitmap; the result comes to the complete listener.
     */
    public void getCroppedImageAsync() {
        startCrop(null);
    }

    /**
     * Crops and writes the result as JPEG to the URI; the result comes to the complete listener.
     */
    public void saveCroppedImageAsync(Uri saveUri) {
        startCrop(saveUri);
    }

    private void startCrop(Uri saveUri) {
        if (bitmap == null) {
            return;
        }
        Rect rect = getCropRect();
        // Captured now, so the result reports the window as it was when cropping began even if the
        // user moves it while the task runs.
        cropSize = new int[]{rect.width(), rect.height()};
        // The corner points are already in original bitmap pixels; rotation and flip go alongside
        // them.
        new CropTask(this, bitmap, getCropPoints(), degreesRotated, flipped, 1, 0, 0, 0,
                fixAspectRatio, false, ResizeOption.NONE, saveUri, Bitmap.CompressFormat.JPEG, 90).execute();
    }

    /**
     * Called by {@link CropTask} when cropping ends.
     */
    public void onImageCroppingAsyncComplete(CropTask.CropResult result) {
        // With no listener the result is dropped.
        if (onCropImageCompleteListener != null) {
            onCropImageCompleteListener.onCropImageComplete(this, new CropResult(result.bitmap, result.uri, result.exception, cropSize));
        }
    }

    /**
     * The window's corners in pixels of the original bitmap: left-top, right-top, right-bottom,
     * left-bottom.
     */
    private float[] getCropPoints() {
        float[] points = {cropWindow.left, cropWindow.top, cropWindow.right, cropWindow.top,
                cropWindow.right, cropWindow.bottom, cropWindow.left, cropWindow.bottom};
        // Inverted on every call because imageMatrix changes with each layout, rotation and flip.
        imageMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(points);
        for (int i = 0; i < points.length; i++) {
            // Even indices are x and odd ones are y. Clamping to the bitmap keeps a window that
            // lies on the picture's edge from mapping a hair outside it.
            points[i] = Math.max(0, Math.min(points[i], i % 2 == 0 ? bitmap.getWidth() : bitmap.getHeight()));
        }
        return points;
    }

    private float viewPerPicturePixel() {
        boolean sideways = degreesRotated % 180 != 0;
        // At 90 or 270 degrees the bitmap's height lies across the screen. Example: a 3000x2000
        // bitmap rotated 90 and shown 500 px wide gives 500 / 2000 = 0.25.
        return imageRect.width() / (sideways ? bitmap.getHeight() : bitmap.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size resets the window to cover the whole picture.
        updateImageMatrix(true);
    }

    /**
     * Fits the transformed picture into the view; resetWindow puts the window over all of it,
     * otherwise the window is mirrored with the picture.
     */
    private void updateImageMatrix(boolean resetWindow) {
        // Without a bitmap or a size there is nothing to lay out, but the view is still redrawn so
        // onDraw reflects the current bitmap.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        // The old bounds are used to mirror the window and to tell a first layout (empty) from a
        // later one.
        RectF oldImage = new RectF(imageRect);
        imageMatrix.reset();
        // The bitmap is centred on the origin so rotation and flip turn it about its own centre;
        // the flip comes after the rotation, so it mirrors the on-screen x axis.
        imageMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        imageMatrix.postRotate(degreesRotated);
        if (flipped) {
            imageMatrix.postScale(-1, 1);
        }
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        // Fits the transformed bounds inside the view less the margin on each side. Example: a
        // 1080x1920 view with a 32 px margin and 4000x3000 bounds gives min(1016/4000, 1856/3000)
        // = 0.254.
        float scale = Math.min((getWidth() - 2 * margin) / bounds.width(), (getHeight() - 2 * margin) / bounds.height());
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageRect);
        // A first layout always resets the window, even when the caller asked to keep it.
        if (resetWindow || oldImage.isEmpty()) {
            cropWindow.set(imageRect);
            if (fixAspectRatio) {
                applyAspectRatio();
            }
            // Applied after the aspect ratio, so a pending free size overrides the ratio window;
            // it is cleared first so it applies only once.
            if (pendingFreeSize != null) {
                int[] size = pendingFreeSize;
                pendingFreeSize = null;
                setCropFreeSize(size[0], size[1]);
            }
        } else {
            // mirrored around the picture's centre
            float left = imageRect.left + (oldImage.right - cropWindow.right);
            cropWindow.offsetTo(left, cropWindow.top);
        }
        invalidate();
        notifyWindowSize();
    }

    /**
     * The largest window of the ratio that fits the picture, centred on the current window.
     */
    private void applyAspectRatio() {
        if (imageRect.isEmpty()) {
            return;
        }
        // Example: 16:9 on a 1000x400 picture gives w 1000 and h 562.5; that is too tall, so h
        // becomes 400 and w 711.1.
        float ratio = aspectRatioX / (float) aspectRatioY;
        float w = imageRect.width();
        float h = w / ratio;
        if (h > imageRect.height()) {
            h = imageRect.height();
            w = h * ratio;
        }
        // The centre is clamped so the whole window stays inside the picture.
        float cx = Math.max(imageRect.left + w / 2, Math.min(cropWindow.centerX(), imageRect.right - w / 2));
        float cy = Math.max(imageRect.top + h / 2, Math.min(cropWindow.centerY(), imageRect.bottom - h / 2));
        cropWindow.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        invalidate();
        notifyWindowSize();
    }

    private void notifyWindowSize() {
        if (onCropWindowSizeChangeListener != null && bitmap != null && !imageRect.isEmpty()) {
            Rect rect = getCropRect();
            onCropWindowSizeChangeListener.onCropWindowSizeChanged(rect.width(), rect.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, null);
        dimPath.reset();
        // The outer rectangle and the window wind in opposite directions, so under the default
        // winding fill the window is a hole and only the area outside it is dimmed.
        dimPath.addRect(imageRect, Path.Direction.CW);
        dimPath.addRect(cropWindow, Path.Direction.CCW);
        canvas.drawPath(dimPath, dimPaint);
        float thirdW = cropWindow.width() / 3;
        float thirdH = cropWindow.height() / 3;
        // Two lines each way split the window into thirds.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropWindow.left + thirdW * i, cropWindow.top, cropWindow.left + thirdW * i, cropWindow.bottom, guidePaint);
            canvas.drawLine(cropWindow.left, cropWindow.top + thirdH * i, cropWindow.right, cropWindow.top + thirdH * i, guidePaint);
        }
        canvas.drawRect(cropWindow, borderPaint);
        float len = touchRadius * 0.8f;
        // Each entry holds a corner's x and y and the signs that point its two arms into the
        // window.
        float[][] corners = {{cropWindow.left, cropWindow.top, 1, 1}, {cropWindow.right, cropWindow.top, -1, 1},
                {cropWindow.left, cropWindow.bottom, 1, -1}, {cropWindow.right, cropWindow.bottom, -1, -1}};
        for (float[] c : corners) {
            canvas.drawLine(c[0], c[1], c[0] + c[2] * len, c[1], cornerPaint);
            canvas.drawLine(c[0], c[1], c[0], c[1] + c[3] * len, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchEdges = findEdges(x, y);
                lastX = x;
                lastY = y;
                // Stops parents from stealing the gesture once a handle or the window's interior
                // is hit.
                if (touchEdges != NONE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false on a miss means this view gets no further events of that
                // gesture.
                return touchEdges != NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchEdges == MOVE) {
                    // The step is clamped so the window stays inside the picture; if the window is
                    // 10 px from the left edge, a 30 px drag left moves it only 10 px.
                    float dx = Math.max(imageRect.left - cropWindow.left, Math.min(x - lastX, imageRect.right - cropWindow.right));
                    float dy = Math.max(imageRect.top - cropWindow.top, Math.min(y - lastY, imageRect.bottom - cropWindow.bottom));
                    cropWindow.offset(dx, dy);
                } else if (touchEdges != NONE) {
                    resizeWindow(x, y);
                }
                // The last position is updated on every move, so each event applies only the step
                // since the one before.
                lastX = x;
                lastY = y;
                invalidate();
                notifyWindowSize();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchEdges = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private int findEdges(float x, float y) {
        int edges = 0;
        // The bands reach touchRadius beyond the window, so edges can be grabbed from just
        // outside.
        boolean inY = y > cropWindow.top - touchRadius && y < cropWindow.bottom + touchRadius;
        boolean inX = x > cropWindow.left - touchRadius && x < cropWindow.right + touchRadius;
        // Left is tested before right, so on a window narrower than two touch radii the left edge
        // wins; top wins over bottom the same way.
        if (inY && Math.abs(x - cropWindow.left) < touchRadius) {
            edges |= LEFT;
        } else if (inY && Math.abs(x - cropWindow.right) < touchRadius) {
            edges |= RIGHT;
        }
        if (inX && Math.abs(y - cropWindow.top) < touchRadius) {
            edges |= TOP;
        } else if (inX && Math.abs(y - cropWindow.bottom) < touchRadius) {
            edges |= BOTTOM;
        }
        // MOVE only when the touch is inside the window and near no edge.
        if (edges == 0 && cropWindow.contains(x, y)) {
            return MOVE;
        }
        return edges;
    }

    private void resizeWindow(float x, float y) {
        // Example: at 0.25 view px per picture px the window can shrink to 10 view px a side.
        float min = MIN_CROP_RESULT_SIZE * viewPerPicturePixel();
        // Edits go to a copy, so a resize rejected below leaves the window unchanged.
        RectF w = new RectF(cropWindow);
        if ((touchEdges & LEFT) != 0) {
            // Each dragged edge is clamped to the picture and kept at least min from the opposite
            // edge.
            w.left = Math.max(imageRect.left, Math.min(x, w.right - min));
        }
        if ((touchEdges & RIGHT) != 0) {
            w.right = Math.min(imageRect.right, Math.max(x, w.left + min));
        }
        if ((touchEdges & TOP) != 0) {
            w.top = Math.max(imageRect.top, Math.min(y, w.bottom - min));
        }
        if ((touchEdges & BOTTOM) != 0) {
            w.bottom = Math.min(imageRect.bottom, Math.max(y, w.top + min));
        }
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            boolean horizontal = (touchEdges & (LEFT | RIGHT)) != 0;
            boolean vertical = (touchEdges & (TOP | BOTTOM)) != 0;
            float width = w.width();
            float height = w.height();
            // A side drag derives height from width, and a top or bottom drag derives width from
            // height. On a corner, whichever side asks for the larger window wins.
            if (horizontal && (!vertical || width / ratio >= height)) {
                height = width / ratio;
            } else {
                width = height * ratio;
            }
            // the window keeps the corner or edge opposite the finger in place
            float maxW = (touchEdges & LEFT) != 0 ? w.right - imageRect.left : imageRect.right - w.left;
            float maxH = (touchEdges & TOP) != 0 ? w.bottom - imageRect.top : imageRect.bottom - w.top;
            if (!vertical) {
                // A side-only drag grows the window about its centre on the other axis, so that
                // axis may reach twice the nearer distance to the picture's edge.
                maxH = Math.min(cropWindow.centerY() - imageRect.top, imageRect.bottom - cropWindow.centerY()) * 2;
            }
            if (!horizontal) {
                maxW = Math.min(cropWindow.centerX() - imageRect.left, imageRect.right - cropWindow.centerX()) * 2;
            }
            // Shrinks the window to fit while keeping the ratio.
            if (width > maxW) {
                width = maxW;
                height = width / ratio;
            }
            if (height > maxH) {
                height = maxH;
                width = height * ratio;
            }
            // If fitting would push a side below min, this move is ignored and the window stays as
            // it was.
            if (width < min || height < min) {
                return;
            }
            // The edge being dragged moves while the opposite one stays put; an axis not being
            // dragged stays centred on the old window.
            float left = (touchEdges & LEFT) != 0 ? w.right - width : horizontal ? w.left : cropWindow.centerX() - width / 2;
            float top = (touchEdges & TOP) != 0 ? w.bottom - height : vertical ? w.top : cropWindow.centerY() - height / 2;
            w.set(left, top, left + width, top + height);
        }
        cropWindow.set(w);
    }
}
