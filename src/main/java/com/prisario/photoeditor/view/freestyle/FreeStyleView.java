/*
 * A FrameLayout that lays out photo items, each placed by its own Matrix, over a background
 * (colour, drawable, tiled shader or fitted bitmap) and under an optional frame. On ACTION_DOWN,
 * onInterceptTouchEvent decides whether to take the gesture; onTouchEvent then routes down, move,
 * pointer and up events to handlers that drag, pinch-zoom-rotate, or pass the event to the
 * selected photo's icons. Each move rebuilds the photo matrix from values saved at touch-down
 * (downMatrix, midPoint, downDistance, downRotation), so those fields are shared between handlers.
 * currentPhoto drives the selection outline, the icons, the guide lines and whether the filter
 * setters act on one photo or on all of them. The filter setters reload bitmaps through Glide on a
 * background executor and redraw on the UI thread.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.myview.editor.frame.manager.FrameManager;
import com.prisario.photoeditor.myview.editor.frame.model.FrameItem;
import com.prisario.photoeditor.utils.PointUtils;
import com.prisario.photoeditor.view.editor.frame.FrameResources;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayout;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayoutHelper;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;

import app.res.ColorRes;
import app.res.ResourceIds;
import app.res.StringRes;

import widget.FreestyleIcon;

import handler.RotateIconHandler;
import handler.ZoomIconHandler;

import event.FrameUpdateEvent;

import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;

import background.ImageBackground;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * Implements ImageBackground so a picture background can be handed in through setImageBg.
 */
public class FreeStyleView extends FrameLayout implements ImageBackground {
    /**
     * Values for the flip argument of flipPhoto; any other value flips nothing but still notifies
     * the listener and redraws.
     */
    public static final int FLIP_HORIZONTAL = 0;
    public static final int FLIP_VERTICAL = 1;

    /**
     * Set on the canvas in dispatchDraw so bitmaps drawn scaled or rotated get anti-aliasing and
     * bitmap filtering.
     */
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final boolean locked = false;// 锁定拼接图中的图片,无法操作
    /**
     * When true, onDownEvent moves the touched photo to the end of freestylePhotos, which makes it
     * both drawn last and hit-tested first.
     */
    private final boolean bringToFrontCurrentPhoto = true;// 当选中一张图片时置于顶层
    /**
     * When true, each drag step calls constrainPhoto so the photo's centre stays inside the view.
     */
    private final boolean constrained = true;// 移动图片时是否约束在边界内
    /**
     * Drawing order runs from index 0 upward, so the last item is on top; hit-testing scans
     * backwards to match.
     */
    private final List<FreestyleItem> freestylePhotos = new ArrayList<>();

    /**
     * Touch-down position, written both in onInterceptTouchEvent and onDownEvent;
     * findCurrentFreestyle and findCurrentIcon read it rather than taking a point.
     */
    private float downX;
    private float downY;
    /**
     * Baseline distance and angle for zoom and rotate: from photo centre to the finger for icon
     * zoom, or between the two pointers for a pinch.
     */
    private float downDistance = 0;
    private float downRotation = 0;
    private final float[] downMappedPoints = new float[8];
    /**
     * Matrix of the selected photo at touch-down; each move copies it into moveMatrix and applies
     * the total change, so per-event errors do not build up.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    /**
     * Shared scratch point: the zoom and rotate pivot during gestures, but also overwritten by
     * constrainPhoto, flipPhoto and rotatePhoto.
     */
    private final PointF midPoint = new PointF();
    /**
     * Selected photo; null means nothing is selected, which hides the outline and icons and makes
     * the filter setters apply to every photo.
     */
    private FreestyleItem currentPhoto;
    private FreestyleIcon currentIcon; // 当前选中的编辑图标
    /**
     * Icons for the selected photo; the numbers 4 and 7 are position codes read by
     * setIconLocation.
     */
    private List<FreestyleIcon> currentFreestyleIcons = new ArrayList<>();
    private FreestyleLayout freestyleLayout;
    private FreestyleActivity mActivity;
    private Path selectPath = new Path();

    /**
     * True when the last touch-down selected a different photo than before; passed to onItemUpdate
     * on a tap and then cleared.
     */
    private boolean isHandlingPhotoChanged;
    /**
     * Enables the dashed guide lines; set on touch-down for drags and zoom-icon use, and cleared
     * on every ACTION_UP.
     */
    private boolean showGuide;
    private float guideLineLength;

    /**
     * A tap on a photo whose release comes less than 200 ms after the previous drag-mode release
     * triggers onItemDoubleTap, e.g. releases at 1000 and 1150 ms.
     */
    private long lastClickTime = 0;
    private int minClickDelayTime = 200;

    /**
     * One of the MODE_ constants; chosen in onDownEvent and onPointerDownEvent, and read by the
     * move and up handlers.
     */
    private int currentMode;
    private final int touchSlop;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1; // 拖动
    private static final int MODE_ZOOM = 2; // 缩放
    private static final int MODE_ICON = 3; // 操作图标
    /**
     * Set only briefly inside onUpEvent and reset to MODE_NONE in the same call.
     */
    private static final int MODE_CLICK = 4; // 点击

    private Random random;
    private Paint selectPaint;
    private Paint linePaint;

    /**
     * Border thickness is borderRatio percent of borderMaxWidth; e.g. 16 dp at 2x density is 32
     * px, and ratio 20 gives 6 px after integer division.
     */
    private int borderMaxWidth;
    private int borderRatio = 20;
    private int borderWidth;
    private int borderColor = 0xFFFFFFFF;
    private boolean isPickerBorderColor;
    /**
     * Rebuilt for each photo on every draw in drawFreestyles.
     */
    private GradientDrawable borderDrawable;

    /**
     * Holds an Integer colour, a Drawable, a Shader or a Bitmap; drawBackground draws nothing for
     * any other type.
     */
    private Object bgObject;
    /**
     * Records which source the background came from; each background setter clears the fields that
     * do not apply, and getBgParams/setBgParams carry them as a set.
     */
    private boolean isPickerColor;
    private int gradientDrawableId;
    private int shaderDrawableId;
    private String imagePath;
    private int backgroundBlurProgress = 125;

    /**
     * Centre-crop matrix for a Bitmap background, recomputed by setBackgroundBitmapFitView.
     */
    private Matrix bgMatrix;
    private Paint paint;

    /**
     * Drawn by drawFrame inside dispatchDraw, whereas frameEntity becomes the view's foreground
     * drawable.
     */
    private FrameBean.Frame frame;
    private FrameItem frameEntity;

    /**
     * These hold the last filter applied to all photos; applying a filter to a single selected
     * photo leaves them unchanged.
     */
    private AdjustFilterGroup adjustFilter;
    private GpuFilter filter;
    private int filterSetPosition;
    private GpuFilter glitchFilter;

    // 图片操作回调
    private FreestyleCallback onFreestyleOperationListener;


    public FreeStyleView(Context context) {
        this(context, null);
    }

    public FreeStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to FreestyleActivity, so inflating this view from any other context
     * throws ClassCastException.
     */
    public FreeStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (FreestyleActivity) context;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Rotate icon sits at position 4 and zoom icon at position 7, two opposite corners of the
        // photo outline.
        currentFreestyleIcons.add(new FreestyleIcon(context, ResourceIds.rotateIcon, 4, new RotateIconHandler()));
        currentFreestyleIcons.add(new FreestyleIcon(context, ResourceIds.zoomIcon, 7, new ZoomIconHandler()));

        random = new Random();

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(DensityUtils.dp2px(context, 2.5f));
        selectPaint.setColor(ContextCompat.getColor(context, ColorRes.selectColor));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(context, ColorRes.selectColor));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

        borderMaxWidth = DensityUtils.dp2px(context, 16);
        borderWidth = borderMaxWidth * borderRatio / 100;

        // Stored as a boxed Integer, which drawBackground treats as a plain colour.
        bgObject = ContextCompat.getColor(context, ColorRes.defaultBackground);
        bgMatrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Picks the drawing call by the runtime type of bgObject.
     */
    private void drawBackground(Canvas canvas) {
        if (bgObject instanceof Integer) {
            canvas.drawColor((Integer) bgObject);
        } else if (bgObject instanceof Drawable) {
            ((Drawable) bgObject).setBounds(0, 0, getWidth(), getHeight());
            ((Drawable) bgObject).draw(canvas);
        } else if (bgObject instanceof Shader) {
            // The shader repeats across the whole view rectangle.
            paint.setShader((Shader) bgObject);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (bgObject instanceof Bitmap) {
            // paint is shared with the shader branch, so any shader left on it from an earlier
            // shader background is cleared before the bitmap is drawn.
            paint.setShader(null);
            canvas.drawBitmap((Bitmap) bgObject, bgMatrix, paint);
        }
    }

    /**
     * Draws the frame drawable scaled down only when its natural size is larger than the view, and
     * never scaled up.
     */
    private void drawFrame(Canvas canvas) {
        if (this.frame != null) {
            Drawable frameDrawable = FrameResources.getDrawable(getContext(), frame);
            int[] size = FrameResources.getSize(getContext(), frame);
            // Compares aspect ratios to pick the limiting side; e.g. view 1000x1000 and frame
            // 2000x1500 gives 2000/1000 = 2, so zoom is 0.5.
            float zoom = 1.0f / Math.max(1.0f, (getWidth() / (float) getHeight() > size[0] / (float) size[1]) ? (size[1] / (float) getHeight()) : (size[0] / (float) getWidth()));
            // Bounds are the view size divided by zoom (2000x2000 in the example), so after
            // canvas.scale the frame exactly covers the view.
            frameDrawable.setBounds(0, 0, (int) (getWidth() / zoom + 0.5f), (int) (getHeight() / zoom + 0.5f));
            canvas.save();
            canvas.scale(zoom, zoom);
            frameDrawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Returns the topmost photo containing (downX, downY), so the caller must set those fields
     * first; returns null over empty space.
     */
    private FreestyleItem findCurrentFreestyle() {
        for (int i = freestylePhotos.size() - 1; i >= 0; i--) {
            FreestyleItem photo = freestylePhotos.get(i);
            if (photo != null && photo.contains(downX, downY)) {
                return photo;
            }
        }
        return null;
    }

    /**
     * Returns false when no photo is hit, which makes onTouchEvent give up the gesture after
     * passing the event to the listener's dispatchTouch.
     */
    private boolean onDownEvent(MotionEvent event) {
        FreestyleItem oldPhoto;
        downX = event.getX();
        downY = event.getY();
        currentMode = MODE_DRAG;
        oldPhoto = currentPhoto;
        // With nothing selected, icons are ignored and only photos are hit-tested.
        if (currentPhoto == null) {
            currentIcon = null;
            currentPhoto = findCurrentFreestyle();
        } else {
            // With a selection, the icons are checked first, so an icon that overlaps another
            // photo still acts on the selected one. A miss on both clears the selection.
            currentIcon = findCurrentIcon();
            if (currentIcon != null) {
                currentMode = MODE_ICON;
                currentIcon.onTouchDown(this, event);
            } else {
                currentPhoto = findCurrentFreestyle();
            }
        }
        // Compares against the photo selected before this touch; re-touching the same photo gives
        // false.
        isHandlingPhotoChanged = currentPhoto != null && !currentPhoto.equals(oldPhoto);

        if (currentPhoto != null) {
            // Guides show for plain drags and for the zoom icon, but not for the rotate icon.
            showGuide = currentIcon == null || currentIcon.getHandler() instanceof ZoomIconHandler;
            // Centre, distance and angle measured here are the baseline that onZoomIconEvent later
            // compares against.
            currentPhoto.getMappedCenterPoint(midPoint);
            downDistance = PointUtils.distance(midPoint.x, midPoint.y, downX, downY);
            downRotation = PointUtils.angle(midPoint.x, midPoint.y, downX, downY);
            downMatrix.set(currentPhoto.getMatrix());
            currentPhoto.mapBoundPoints(downMappedPoints);
            if (onFreestyleOperationListener != null) {
                onFreestyleOperationListener.onItemDown(currentPhoto);
            }
            if (bringToFrontCurrentPhoto) {
                // Removing and re-adding moves the photo to the end of the list, which also
                // changes the index it gets in a later setFreestyleLayout call.
                freestylePhotos.remove(currentPhoto);
                freestylePhotos.add(currentPhoto);
            }
            invalidate();
            return true;
        } else {
            currentMode = MODE_NONE;
            if (onFreestyleOperationListener != null) {
                onFreestyleOperationListener.dispatchTouch(event);
            }
            invalidate();
            return false;
        }
    }

    /**
     * Rebuilds the selected photo's matrix from downMatrix for the current mode and then redraws.
     */
    private void onMoveEvent(MotionEvent event) {
        float scale;
        float rotation;
        switch (currentMode) {
            case MODE_DRAG:
                if (currentPhoto != null) {
                    moveMatrix.set(downMatrix);
                    // Applies the total offset from the down point rather than the last step, e.g.
                    // down at (100,100) and now at (130,90) shifts by (30,-10).
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentPhoto.setMatrix(moveMatrix);
                    if (constrained) {
                        constrainPhoto(currentPhoto);
                    }
                }
                break;
            // deltaScale is the current pointer spread over the spread at pointer-down; e.g. 300
            // px now over 200 px gives 1.5.
            case MODE_ZOOM:
                if (currentPhoto != null) {
                    scale = PointUtils.pointerDistance(event);
                    rotation = PointUtils.pointerAngle(event);
                    moveMatrix.set(downMatrix);
                    float deltaScale = scale / downDistance;
                    boolean editable = true;
                    if (deltaScale > 1.0f) {// zoom in
                        // Zooming in is allowed while getZoomInValue is below getZoomInLimit, or
                        // when the new factor is no bigger than the last accepted one. Otherwise
                        // the last accepted factor is reused, so the size stops at the limit.
                        editable = (currentPhoto.getZoomInValue() < currentPhoto.getZoomInLimit()) || (deltaScale <= currentPhoto.getDeltaScale());
                    } else if (deltaScale < 1.0f) {// zoom out
                        editable = (currentPhoto.getZoomOutValue() > currentPhoto.getZoomOutLimit()) || (deltaScale >= currentPhoto.getDeltaScale());
                    }
                    if (!editable) {
                        deltaScale = currentPhoto.getDeltaScale();
                    }

                    currentPhoto.setDeltaScale(deltaScale);
                    moveMatrix.postScale(deltaScale, deltaScale, midPoint.x, midPoint.y);
                    // Rotation is measured against the angle at pointer-down, about the pinch
                    // midpoint fixed at that moment; this mode does not call constrainPhoto.
                    moveMatrix.postRotate(rotation - downRotation, midPoint.x, midPoint.y);
                    currentPhoto.setMatrix(moveMatrix);
                }
                break;
            case MODE_ICON:
                if (currentPhoto != null && currentIcon != null) {
                    currentIcon.onTouchMove(this, event);
                }
                break;
        }
        invalidate();
    }

    /**
     * A pinch starts only if the second pointer (index 1) lands inside the selected photo and no
     * icon is in use. resetPhotoScale makes the zoom-limit checks start from a factor of 1.
     */
    private void onPointerDownEvent(MotionEvent event) {
        if (currentPhoto != null && currentIcon == null) {
            if (currentPhoto.contains(event.getX(1), event.getY(1))) {
                resetPhotoScale();
                currentMode = MODE_ZOOM;
                PointUtils.pointerMidPoint(event, midPoint);
                downDistance = PointUtils.pointerDistance(event);
                downRotation = PointUtils.pointerAngle(event);
            }
        }
    }

    /**
     * Ending the pinch sets MODE_NONE, so moves of the remaining finger do nothing until a new
     * ACTION_DOWN.
     */
    private void onPointerUpEvent(MotionEvent event) {
        if (currentMode == MODE_ZOOM && currentPhoto != null) {
            if (onFreestyleOperationListener != null) {
                onFreestyleOperationListener.onItemMove(currentPhoto);
            }
            currentMode = MODE_NONE;
        }
    }

    /**
     * In drag mode, a release within touchSlop on both axes counts as a tap; onItemUp is sent for
     * both taps and drags.
     */
    private void onUpEvent(MotionEvent event) {
        showGuide = false;
        switch (currentMode) {
            case MODE_DRAG:
                long time = SystemClock.uptimeMillis();
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    // 点击子适配器
                    if (currentPhoto != null) { // 执行点击回调
                        currentMode = MODE_CLICK;
                        if (onFreestyleOperationListener != null) {
                            onFreestyleOperationListener.onItemUpdate(currentPhoto, isHandlingPhotoChanged);
                        }
                        isHandlingPhotoChanged = false;
                        if (time - lastClickTime < minClickDelayTime) {
                            if (onFreestyleOperationListener != null) {
                                onFreestyleOperationListener.onItemDoubleTap(currentPhoto);
                            }
                        }
                    }
                }
                // 点击控制图标以及子适配器
                if (currentPhoto != null) {
                    if (onFreestyleOperationListener != null) {
                        onFreestyleOperationListener.onItemUp(currentPhoto);
                    }
                }
                currentMode = MODE_NONE;
                // Stamped on every drag-mode release, moved or not, which is what the next
                // double-tap check measures against.
                lastClickTime = time;
                break;
            case MODE_ZOOM:
                break;
            case MODE_ICON:
                if (currentIcon != null && currentPhoto != null) {
                    currentIcon.onTouchUp(this, event);
                }
                break;
        }
        invalidate();
    }

    /**
     * Places a photo with its centre at the location's width and height fractions of the view,
     * scaled to fit inside the view times the location scale, then rotated.
     */
    private void setFreestyleLayout(FreestyleItem photo, FreestyleLayout.Location location) {
        int width = photo.getWidth() >> 1;
        int height = photo.getHeight() >> 1;
        float dx = getWidth() * location.getWidth() - width;
        float dy = getHeight() * location.getHeight() - height;
        Matrix matrix = photo.getMatrix();
        // 先平移图片到子适配器位置
        matrix.setTranslate(dx, dy);
        // 先计算缩放到视图尺寸的缩放系数,再计算缩放到子适配器的缩放系数
        float scale = (photo.getWidth() / (float) photo.getHeight() > getWidth() / (float) getHeight()) ? (getWidth() / (float) photo.getWidth()) : (getHeight() / (float) photo.getHeight());
        scale *= location.getScale();
        matrix.postScale(scale, scale, dx + width, dy + height);
        matrix.postRotate(location.getRotate(), dx + width, dy + height);
    }

    /**
     * 根据图标的位置类型，由图片四个角点坐标计算图标位置
     *
     * @param icon
     * @param floats 四个角点的x、y坐标
     */
    private void setIconLocation(FreestyleIcon icon, float[] floats) {
        // Codes 4 to 7 are the four corner pairs (0,1), (2,3), (4,5) and (6,7). Codes 0 to 3 are
        // edge midpoints: 0 is corners 4 and 5 averaged with 0 and 1, 1 joins 0 and 2, 2 joins 2
        // and 6, 3 joins 4 and 6. Other codes leave the icon where it was.
        float x;
        float y;
        switch (icon.getPosition()) {
            case 0:
                x = (floats[0] + floats[4]) / 2;
                y = (floats[1] + floats[5]) / 2;
                icon.setLocation(x, y);
                break;
            case 1:
                x = (floats[0] + floats[2]) / 2;
                y = (floats[1] + floats[3]) / 2;
                icon.setLocation(x, y);
                break;
            case 5:
                icon.setLocation(floats[2], floats[3]);
                break;
            case 6:
                icon.setLocation(floats[4], floats[5]);
                break;
            case 4:
                icon.setLocation(floats[0], floats[1]);
                break;
            case 7:
                icon.setLocation(floats[6], floats[7]);
                break;
            case 2:
                x = (floats[2] + floats[6]) / 2;
                y = (floats[3] + floats[7]) / 2;
                icon.setLocation(x, y);
                break;
            case 3:
                x = (floats[4] + floats[6]) / 2;
                y = (floats[5] + floats[7]) / 2;
                icon.setLocation(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * Glide's submit().get() blocks until loading ends, so callers run this on the background
     * executor. It reloads from the photo's path with its effect transform, limited to 640x640 and
     * skipping the memory cache. On failure the old bitmap is kept.
     */
    private void updateBitmap(FreestyleItem freestyle) {
        if (freestyle == null) {
            return;
        }
        try {
            Bitmap newBitmap = com.bumptech.glide.Glide
                    .with(mActivity)
                    .asBitmap().load(freestyle.getPath())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(freestyle.getEffectConfig())
                    .override(640, 640)
                    .submit()
                    .get();
            freestyle.setBitmap(newBitmap);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Placement reads getWidth/getHeight, which are still zero before the first layout pass, so
     * the add is posted until then.
     */
    public void addPhoto(final FreestyleItem photo) {
        if (ViewCompat.isLaidOut(this)) {
            addPhotoImmediately(photo);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    addPhotoImmediately(photo);
                }
            });
        }
    }

    /**
     * Centres the photo at half the fit-inside size, nudges it randomly, selects it and puts it on
     * top.
     */
    protected void addPhotoImmediately(FreestyleItem newPhoto) {
        float deltaX = (getWidth() - newPhoto.getWidth()) / 2f;
        float deltaY = (getHeight() - newPhoto.getHeight()) / 2f;
        newPhoto.getMatrix().postTranslate(deltaX, deltaY);

        float scaleX = (getWidth() * 1f) / newPhoto.getWidth();
        float scaleY = (getHeight() * 1f) / newPhoto.getHeight();

        float s = Math.min(scaleX, scaleY);
        newPhoto.getMatrix().postScale(s / 2, s / 2, newPhoto.getWidth() / 2f + deltaX, newPhoto.getHeight() / 2f + deltaY);

        // Random offset is within plus or minus half the centring shift; e.g. view 1000x1000,
        // photo 2000x1000: deltaX is -500, so x moves up to 250 either way, and deltaY 0 gives no
        // vertical move.
        newPhoto.getMatrix().postTranslate((float) ((Math.random() - 0.5) * deltaX), (float) ((Math.random() - 0.5) * deltaY));

        currentPhoto = newPhoto;
        freestylePhotos.add(currentPhoto);

        if (onFreestyleOperationListener != null) {
            onFreestyleOperationListener.onItemAdd(newPhoto);
        }
        invalidate();
    }

    /**
     * Only the mapped centre is kept within [0,width] by [0,height], so up to half the photo may
     * hang outside; e.g. centre x = -30 is shifted right by 30.
     */
    protected void constrainPhoto(FreestyleItem photo) {
        float dx = 0, dy = 0;
        int right = getWidth();
        int bottom = getHeight();
        photo.getMappedCenterPoint(midPoint);
        if (midPoint.x > right) {
            dx = right - midPoint.x;
        } else if (midPoint.x < 0) {
            dx = -midPoint.x;
        }
        if (midPoint.y > bottom) {
            dy = bottom - midPoint.y;
        } else if (midPoint.y < 0) {
            dy = -midPoint.y;
        }
        photo.getMatrix().postTranslate(dx, dy);
    }

    /**
     * 按缩放比例绘制视图并生成位图
     */
    public Bitmap createBitmap(float scale) {
        currentPhoto = null;
        float width = getWidth() * scale;
        float height = getHeight() * scale;
        Bitmap bitmap = Bitmap.createBitmap((int) (width + 0.5f), (int) (height + 0.5f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        draw(canvas);
        return bitmap;
    }

    /**
     * Draws only the photos at view size onto a new, fully transparent bitmap: no background,
     * borders, frame or selection marks.
     */
    public Bitmap createColorPickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < freestylePhotos.size(); i++) {
            FreestyleItem photo = freestylePhotos.get(i);
            if (photo != null) {
                photo.draw(canvas, getWidth(), getHeight());
            }
        }
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 增加bitmap抗锯齿和锯齿效果
        canvas.setDrawFilter(drawFilter);

        // 按顺序绘制背景和适配器边框
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        drawFreestyles(canvas);
        // 绘制边框必须在适配器上面
        drawFrame(canvas);
    }

    /**
     * Draws every photo with its border, then the outline, icons and guides for the selected
     * photo.
     */
    protected void drawFreestyles(Canvas canvas) {
        // 绘制图片
        for (int i = 0; i < freestylePhotos.size(); i++) {
            FreestyleItem photo = freestylePhotos.get(i);
            if (photo != null) {
                photo.draw(canvas, getWidth(), getHeight());

                // A border colour of 0 or a ratio of 0 turns borders off.
                if (borderColor != 0 && borderRatio != 0) {
                    borderDrawable = new GradientDrawable();
                    borderDrawable.setShape(GradientDrawable.RECTANGLE);
                    borderDrawable.setColor(Color.TRANSPARENT);

                    // The stroke is divided by getMatrixScale() because concat then scales it by
                    // the photo matrix; e.g. 32 px max, ratio 20 and matrix scale 0.5 give 12,
                    // which is drawn at 6 px.
                    int bw = (int) (borderMaxWidth * borderRatio / 100f / photo.getMatrixScale());
                    borderDrawable.setStroke(bw, borderColor);

                    canvas.save();
                    canvas.concat(photo.getMatrix());
                    // Bounds reach one pixel past the image on each side in photo space.
                    borderDrawable.setBounds(-1, -1, photo.getWidth() + 1, photo.getHeight() + 1);
                    borderDrawable.draw(canvas);
                    canvas.restore();
                }
            }
        }

        // 绘制边框
        if (currentPhoto != null) {
            // Corners are joined 0-1, 2-3, 6-7, 4-5, which goes around the quadrilateral; points
            // 2-3 and 4-5 are not neighbours in that order.
            float[] dst = currentPhoto.getMappedBoundPoints();
            selectPath.reset();
            selectPath.moveTo(dst[0], dst[1]);
            selectPath.lineTo(dst[2], dst[3]);
            selectPath.lineTo(dst[6], dst[7]);
            selectPath.lineTo(dst[4], dst[5]);
            selectPath.close();
            canvas.drawPath(selectPath, selectPaint);

            // 绘制控制图标
            for (int i = 0; i < currentFreestyleIcons.size(); i++) {
                FreestyleIcon icon = currentFreestyleIcons.get(i);
                // Icons are repositioned from the current corners on each draw, so they follow the
                // photo while it moves.
                setIconLocation(icon, dst);
                icon.drawIcon(canvas);
            }

            // 绘制缩放辅助线
            if (showGuide && Math.abs(currentPhoto.getRotation() % 90) <= 1) {
                PointF center = currentPhoto.getMappedCenter();
                guideLineLength = currentPhoto.getMappedWidth() / 2f;
                canvas.drawLine(center.x, center.y, center.x - guideLineLength, center.y, linePaint);
                canvas.drawLine(center.x, center.y, center.x + guideLineLength, center.y, linePaint);

                guideLineLength = currentPhoto.getMappedHeight() / 2f;
                canvas.drawLine(center.x, center.y, center.x, center.y - guideLineLength, linePaint);
                canvas.drawLine(center.x, center.y, center.x, center.y + guideLineLength, linePaint);
            }
        }
    }

    /**
     * Checks icons in list order, so where they overlap the rotate icon wins over the zoom icon;
     * without a selection it returns null.
     */
    protected FreestyleIcon findCurrentIcon() {
        if (currentPhoto == null) {
            return null;
        }
        for (FreestyleIcon icon : currentFreestyleIcons) {
            if (icon.isTouched(downX, downY)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * 翻转适配器图片
     *
     * @param freestylePhoto
     * @param flip
     */
    public void flipPhoto(FreestyleItem freestylePhoto, int flip) {
        if (freestylePhoto != null) {
            freestylePhoto.getCenterPoint(midPoint);
            if (flip == FLIP_HORIZONTAL) {
                freestylePhoto.getMatrix().preScale(-1, 1, midPoint.x, midPoint.y);
                freestylePhoto.setFlipHorizontally(!freestylePhoto.isFlipHorizontally());// 切换图片水平翻转标志isFlipHorizontally
            }
            if (flip == FLIP_VERTICAL) {
                freestylePhoto.getMatrix().preScale(1, -1, midPoint.x, midPoint.y);
                freestylePhoto.setFlipVertically(!freestylePhoto.isFlipVertically());
            }
            if (onFreestyleOperationListener != null) {
                onFreestyleOperationListener.onItemMove(freestylePhoto);
            }
            invalidate();
        }
    }

    public AdjustFilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    /**
     * Blur of a picture background, in tenths of a pixel radius.
     */
    public int getBackgroundBlurProgress() {
        return backgroundBlurProgress;
    }

    /**
     * Path of the picture behind a picture background; "" for none.
     */
    public String getBackgroundImagePath() {
        return imagePath == null ? "" : imagePath;
    }

    public Object getBgObject() {
        return bgObject;
    }

    /**
     * Snapshot of the background and its source fields, in the form setBgParams restores.
     */
    public BgParams getBgParams() {
        return new BgParams(bgObject, isPickerColor, gradientDrawableId, shaderDrawableId, imagePath);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public FreestyleItem getCurrentPhoto() {
        return currentPhoto;
    }

    public GpuFilter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public FrameItem getFrameEntity() {
        return frameEntity;
    }

    public int getFreestyleCount() {
        return freestylePhotos.size();
    }

    public FreestyleLayout getFreestyleLayout() {
        return freestyleLayout;
    }

    public List<FreestyleItem> getFreestylePhotos() {
        return freestylePhotos;
    }

    public GpuFilter getGlitchFilter() {
        return glitchFilter;
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public FreestyleCallback getOnFreestyleOperationListener() {
        return onFreestyleOperationListener;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public boolean isPickerBorderColor() {
        return isPickerBorderColor;
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit tests read these fields, so they are set here before onTouchEvent gets the
            // event.
            downX = event.getX();
            downY = event.getY();
            if (currentPhoto != null) {
                FreestyleItem freestyle = findCurrentFreestyle();
                FreestyleIcon icon = findCurrentIcon();
                if (freestyle != null || icon != null) {
                    // a，点击图片或操作图标，拦截事件
                    result = true;
                } else {
                    // b，点击/长按空白处，不拦截
                    result = false;
                }
            } else {
                FreestyleItem freestyle = findCurrentFreestyle();
                if (freestyle != null) {
                    // c，未选中，点击/长按图片，拦截，选中并操作
                    result = true;
                } else {
                    // d，未选中，点击/长按空白处，不拦截
                    result = false;
                }
            }
        } else {
            result = super.onInterceptTouchEvent(event);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a Bitmap background depends on view size, so only it is refitted.
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            {
                // Returning false on ACTION_DOWN means this view gets no further events of the
                // gesture.
                if (!onDownEvent(event)) {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                onMoveEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUpEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDownEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                onUpEvent(event);
                break;
        }
        return true;
    }

    /**
     * Zooms and rotates the selected photo with a single finger, about the centre captured at
     * touch-down. It compares distance and angle from that centre against downDistance and
     * downRotation, e.g. 150 px now against 100 px at down gives 1.5. It uses the same zoom-limit
     * rule as a pinch and does not redraw by itself.
     */
    public void onZoomIconEvent(MotionEvent event) {
        if (currentPhoto == null) {
            return;
        }
        if (event.getPointerCount() == 1) {
            float scale = PointUtils.distance(midPoint.x, midPoint.y, event.getX(), event.getY());
            float rotation = PointUtils.angle(midPoint.x, midPoint.y, event.getX(), event.getY());
            moveMatrix.set(downMatrix);
            float deltaScale = scale / downDistance;
            boolean editable = true;
            if (deltaScale > 1f) { // zoom in
                editable = (currentPhoto.getZoomInValue() < currentPhoto.getZoomInLimit()) || (deltaScale <= currentPhoto.getDeltaScale());
            } else if (deltaScale < 1f) { // zoom out
                editable = (currentPhoto.getZoomOutValue() > currentPhoto.getZoomOutLimit()) || (deltaScale >= currentPhoto.getDeltaScale());
            }
            if (!editable) {
                deltaScale = currentPhoto.getDeltaScale();
            }
            currentPhoto.setDeltaScale(deltaScale);
            moveMatrix.postScale(deltaScale, deltaScale, midPoint.x, midPoint.y);
            moveMatrix.postRotate(rotation - downRotation, midPoint.x, midPoint.y);
            currentPhoto.setMatrix(moveMatrix);
        }
    }

    /**
     * Shifts every photo by the same offset without scaling, so each keeps its place relative to
     * the view's centre.
     */
    public void reLayoutPhoto(int oldWidth, int oldHeight) {
        int width = getWidth();
        int height = getHeight();
        // setCollageViewSize passes the new size while getWidth still gives the size before the
        // change, so this is half the growth: 800 growing to 1000 gives 100.
        float dx = width * (oldWidth / (float) width - 1) / 2f;
        float dy = height * (oldHeight / (float) height - 1) / 2f;
        for (int i = 0; i < freestylePhotos.size(); i++) {
            FreestyleItem photo = freestylePhotos.get(i);
            if (photo != null) {
                photo.getMatrix().postTranslate(dx, dy);
            }
        }
        invalidate();
    }

    /**
     * 删除图片,只有一个时无法删除
     *
     * @param photo
     */
    public void removePhoto(FreestyleItem photo) {
        if (freestylePhotos.size() <= 1) {
            ToastUtils.show(mActivity, mActivity.getString(StringRes.keepOnePhotoTip));
            return;
        }

        if (photo != null && freestylePhotos.contains(photo)) {
            // The listener is called before removal, while the photo is still in the list.
            if (onFreestyleOperationListener != null) {
                onFreestyleOperationListener.onItemDelete(photo);
            }
            freestylePhotos.remove(photo);
            if (currentPhoto == photo) {
                currentPhoto = null;
            }
            invalidate();
        }
    }

    /**
     * 替换子适配器
     *
     * @param photo
     */
    public boolean replacePhoto(FreestyleItem photo, boolean fixedScale, boolean withFilter) {
        if (currentPhoto == null || photo == null) {
            return false;
        }
        int width = getWidth();
        int height = getHeight();
        if (fixedScale) {
            // With fixedScale, the new photo takes over the old matrix, flip flags and, if
            // withFilter, its blur and colour filters.
            photo.setMatrix(currentPhoto.getMatrix());
            photo.setFlipVertically(currentPhoto.isFlipVertically());
            photo.setFlipHorizontally(currentPhoto.isFlipHorizontally());
            if (withFilter) {
                if (currentPhoto.getBlurFilter() != null) {
                    photo.applyFilter(mActivity, currentPhoto.getBlurFilter(), currentPhoto.getAlpha());
                }
                if (currentPhoto.getColorFilter() != null) {
                    photo.applyAdjust(mActivity, (AdjustFilterGroup) currentPhoto.getColorFilter());
                }
            }
        } else {
            // Without fixedScale, the outgoing photo's matrix is reset and the new one is centred
            // at half the fit. s follows the view's orientation, e.g. view 1000x1500 and photo
            // 2000x1000 give s = 0.5, a 500x250 photo centred on (500,750).
            currentPhoto.getMatrix().reset();
            float deltaX = (width - photo.getWidth()) / 2f;
            float deltaY = (height - photo.getHeight()) / 2f;
            photo.getMatrix().postTranslate(deltaX, deltaY);
            float s = width < height ? (width / (float) photo.getWidth()) : (height / (float) photo.getHeight());
            photo.getMatrix().postScale(s / 2f, s / 2f, width / 2f, height / 2f);
        }
        int pos = freestylePhotos.indexOf(currentPhoto);
        freestylePhotos.set(pos, photo);
        currentPhoto = photo;
        invalidate();
        return true;
    }

    /**
     * A delta scale of 1 means no zoom has been applied yet; the zoom-limit checks compare against
     * it.
     */
    public void resetPhotoScale() {
        if (currentPhoto != null) {
            currentPhoto.setDeltaScale(1);
        }
    }

    /**
     * 旋转图片
     *
     * @param freestylePhoto
     * @param degrees
     */
    public void rotatePhoto(FreestyleItem freestylePhoto, float degrees) {
        if (freestylePhoto != null) {
            freestylePhoto.getCenterPoint(midPoint);
            freestylePhoto.getMatrix().preRotate(degrees, midPoint.x, midPoint.y);
            invalidate();
        }
    }

    /**
     * With no selection, the filter is stored and applied to every photo; with a selection, only
     * that photo changes and the stored filter is left alone. Bitmaps are then reloaded off the UI
     * thread. processing(false) and the redraw run on the UI thread once all reloads finish.
     */
    public void setAdjustFilter(AdjustFilterGroup adjustFilter) {
        mActivity.processing(true);
        final FreestyleItem current = getCurrentPhoto();
        if (current == null) {
            this.adjustFilter = adjustFilter;
            for (FreestyleItem item : freestylePhotos) {
                item.applyAdjust(mActivity, adjustFilter);
            }
        } else {
            current.applyAdjust(mActivity, adjustFilter);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    for (int i = 0; i < freestylePhotos.size(); i++) {
                        FreestyleItem item = freestylePhotos.get(i);
                        updateBitmap(item);
                    }
                } else {
                    updateBitmap(current);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        mActivity.processing(false);
                    }
                });
            }
        });
    }

    /**
     * Only stores the value; nothing in this view reads it for drawing.
     */
    public void setBackgroundBlurProgress(int backgroundBlurProgress) {
        this.backgroundBlurProgress = backgroundBlurProgress;
    }

    /**
     * Puts back a background taken with getBgObject (colour, drawable, shader or picture).
     */
    public void setBackgroundObj(Object bgObject) {
        // Leaves the source fields untouched; a Bitmap is refitted to the current size.
        this.bgObject = bgObject;
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView(getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * Centre-crop: scales the bitmap to cover the view and centres it. bgObject must be a Bitmap.
     * E.g. view 1000x1000 and bitmap 2000x1000: the view ratio is smaller, so s = 1 and it shifts
     * by -500 to crop the sides.
     */
    public void setBackgroundBitmapFitView(int viewW, int viewH) {
        Bitmap bm = (Bitmap) bgObject;
        bgMatrix.reset();
        float viewRatio = viewW / (float) viewH;
        float imageRatio = bm.getWidth() / (float) bm.getHeight();
        if (viewRatio > imageRatio) {
            float s = viewW / (float) bm.getWidth();
            float dY = viewH - bm.getHeight() * s;
            bgMatrix.postScale(s, s);
            bgMatrix.postTranslate(0, dY / 2);
        } else {
            float s = viewH / (float) bm.getHeight();
            float dX = viewW - bm.getWidth() * s;
            bgMatrix.postScale(s, s);
            bgMatrix.postTranslate(dX / 2, 0);
        }
    }

    public void setBgParams(BgParams bgParams) {
        bgObject = bgParams.getBgObject();
        isPickerColor = bgParams.isPickerColor();
        gradientDrawableId = bgParams.getGradientDrawableId();
        shaderDrawableId = bgParams.getShaderDrawableId();
        imagePath = bgParams.getImagePath();
        if (bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setBorderColor(int borderColor, boolean isPickerBorderColor) {
        this.borderColor = borderColor;
        this.isPickerBorderColor = isPickerBorderColor;
        invalidate();
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
        // Integer maths truncates, e.g. 32 * 15 / 100 gives 4.
        this.borderWidth = borderMaxWidth * borderRatio / 100;
        invalidate();
    }

    /**
     * A colour background clears the gradient, shader and image source fields.
     */
    public void setColorBg(int color, boolean isPickerColor) {
        this.bgObject = color;
        this.isPickerColor = isPickerColor;
        this.gradientDrawableId = 0;
        this.shaderDrawableId = 0;
        this.imagePath = null;
        this.invalidate();
    }

    public void setCurrentPhoto(FreestyleItem photo) {
        this.currentPhoto = photo;
        invalidate();
    }

    /**
     * Same single-or-all pattern as setAdjustFilter, with pos passed to each photo and stored only
     * when applied to all.
     */
    public void setFilter(GpuFilter filter, int pos) {
        mActivity.processing(true);
        final FreestyleItem current = getCurrentPhoto();
        if (current == null) {
            this.filter = filter;
            this.filterSetPosition = pos;
            for (FreestyleItem item : freestylePhotos) {
                item.applyFilter(mActivity, filter, pos);
            }
        } else {
            current.applyFilter(mActivity, filter, pos);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    for (int i = 0; i < freestylePhotos.size(); i++) {
                        FreestyleItem item = freestylePhotos.get(i);
                        updateBitmap(item);
                    }
                } else {
                    updateBitmap(current);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        mActivity.processing(false);
                    }
                });
            }
        });
    }

    /**
     * Besides redrawing, posts a FrameUpdateEvent on the default EventBus so subscribers learn of
     * the change.
     */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        this.invalidate();
        org.greenrobot.eventbus.EventBus.getDefault().post(new FrameUpdateEvent());
    }

    /**
     * A frame from the frame panel, drawn over the collage; null removes it.
     */
    public void setFrameEntity(FrameItem frameEntity) {
        this.frameEntity = frameEntity;
        // As a foreground it is drawn after dispatchDraw, so it also sits above any frame from
        // setFrame.
        setForeground(frameEntity == null ? null : FrameManager.createDrawable(getContext(), frameEntity));
    }

    /**
     * If there are more photos than locations, the extra photos reuse the last location; e.g. 5
     * photos and 3 locations put photos 3 and 4 at location 2.
     */
    public void setFreestyleLayout(FreestyleLayout freestyleLayout) {
        this.freestyleLayout = freestyleLayout;
        for (int i = 0; i < freestylePhotos.size(); i++) {
            FreestyleItem photo = freestylePhotos.get(i);
            FreestyleLayout.Location location = freestyleLayout.getLocation().get(Math.min(i, freestyleLayout.getLocation().size() - 1));
            setFreestyleLayout(photo, location);
        }
        invalidate();
    }

    /**
     * @param freestylePhotos，所有都需要设置matrix
     */
    public void setFreestylePhotos(List<FreestyleItem> freestylePhotos) {
        // Null or empty input is ignored and the current photos stay.
        if (freestylePhotos == null || freestylePhotos.size() == 0) {
            return;
        }
        this.freestylePhotos.clear();
        int size = freestylePhotos.size();
        // Photo i takes location i of the default layout for this count, using the view's current
        // size; the listener gets onItemAdd for each photo.
        freestyleLayout = FreestyleLayoutHelper.get().getDefaultLayout(size);
        for (int i = 0; i < freestylePhotos.size(); i++) {
            FreestyleItem photo = freestylePhotos.get(i);
            FreestyleLayout.Location location = freestyleLayout.getLocation().get(i);
            setFreestyleLayout(photo, location);
            this.freestylePhotos.add(photo);
            if (onFreestyleOperationListener != null) {
                onFreestyleOperationListener.onItemAdd(photo);
            }
        }
        if (ViewCompat.isLaidOut(this)) {
            invalidate();
        }
    }

    /**
     * Same single-or-all pattern as setAdjustFilter, using applyEffect.
     */
    public void setGlitchFilter(GpuFilter filter) {
        mActivity.processing(true);
        final FreestyleItem current = getCurrentPhoto();
        if (current == null) {
            this.glitchFilter = filter;
            for (FreestyleItem item : freestylePhotos) {
                item.applyEffect(mActivity, filter);
            }
        } else {
            current.applyEffect(mActivity, filter);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    for (int i = 0; i < freestylePhotos.size(); i++) {
                        FreestyleItem item = freestylePhotos.get(i);
                        updateBitmap(item);
                    }
                } else {
                    updateBitmap(current);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        mActivity.processing(false);
                    }
                });
            }
        });
    }

    public void setGradientBg(int res) {
        // The resource id is kept alongside the drawable so getBgParams can report which gradient
        // is shown.
        this.bgObject = ContextCompat.getDrawable(getContext(), res);
        this.isPickerColor = false;
        this.gradientDrawableId = res;
        this.shaderDrawableId = 0;
        this.imagePath = null;
        this.invalidate();
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        this.bgObject = bitmap;
        setBackgroundBitmapFitView(getWidth(), getHeight());
        this.invalidate();
    }

    /**
     * Changes only the source fields, not bgObject, and does not redraw.
     */
    public void setImagePath(String imagePath) {
        this.isPickerColor = false;
        this.gradientDrawableId = 0;
        this.shaderDrawableId = 0;
        this.imagePath = imagePath;
    }

    public void setOnFreestyleOperationListener(FreestyleCallback onFreestyleOperationListener) {
        this.onFreestyleOperationListener = onFreestyleOperationListener;
    }

    public void setPickerColor(boolean isPickerColor) {
        this.isPickerColor = isPickerColor;
    }

    public void setShaderBg(int res) {
        // Decodes the resource on each call and tiles it in both directions.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), res);
        this.bgObject = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.isPickerColor = false;
        this.gradientDrawableId = 0;
        this.shaderDrawableId = res;
        this.imagePath = null;
        this.invalidate();
    }

    /**
     * Drops photos whose source file no longer exists. If every file is gone, the activity is
     * finished instead; e.g. 3 photos with 1 missing leave 2.
     */
    public void updatePhotos() {
        List<FreestyleItem> dels = new ArrayList<>();
        for (int i = freestylePhotos.size() - 1; i >= 0; i--) {
            FreestyleItem photo = freestylePhotos.get(i);
            if (!FileUtil.exists(photo.getPath())) {
                dels.add(photo);
            }
        }
        if (dels.size() > 0) {
            if (dels.size() == freestylePhotos.size()) {
                mActivity.finish();
            } else {
                freestylePhotos.removeAll(dels);
                invalidate();
            }
        }
    }

}
