/*
 * Horizontal ruler-style adjuster with 51 tick marks and labels from -25 to 25 every fifth tick,
 * plus a fixed dot marking the centre. Dragging shifts the ticks under the dot and changes the
 * progress, which is kept within -25..25 and reported through SeekBarListener. onMeasure fixes the
 * view size and computes each tick's resting x, and onDraw offsets every tick by the current
 * progress. Ticks near the centre are fully opaque and farther ones fade out.
 */
package com.prisario.photoeditor.myview.editor.transform;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

/**
 * 图片调节栏View
 */
public class TransformSeekBar extends View {

    //线条个数
    private int lineNumber = 51;
    //线条x坐标
    private float[] lineX = new float[lineNumber];
    //停点归0,线条渐变起始,结束点坐标
    private float gradientStartX, gradientEndX;
    //左右两边最大距离
    private float maxDistance;
    //文字绘画小矩形
    private Rect textRect = new Rect();
    //画笔白线,文字
    private Paint paint;
    /**
     * Draws the labels, and gets the same fading colour as the tick lines.
     */
    private TextPaint textPaint;

    //取值,变化事件监听对象
    private float mProgress = 0.0f;
    private SeekBarListener listener;

    //从打上滑动时移动变化值记录
    private float lastClickX;

    //文字绘制区域高
    private int textHeight;
    //线条绘制区域高
    private int lineHeight;
    //线条化宽
    private int lineWidth;
    //线条间距
    private int lineSpacing;
    //归零指示器高
    private int indicatorHeight;
    //归零指示器半径
    private int indicatorRadius;

    //view宽高
    private int viewWidth, viewHeight;
    //刻度文字
    private String text;

    //进度滑动动画
    private ObjectAnimator animator;

    public TransformSeekBar(Context context) {
        this(context, null);
    }

    public TransformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);

        textHeight = DensityUtils.dp2px(context, 15f);
        lineHeight = DensityUtils.dp2px(context, 20f);
        lineWidth = DensityUtils.dp2px(context, 1.5f);
        lineSpacing = DensityUtils.dp2px(context, 8f);
        indicatorHeight = DensityUtils.dp2px(context, 14f);
        indicatorRadius = DensityUtils.dp2px(context, 2.5f);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(lineWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.sp2px(context, 6f));
    }

    private void initLineX() {
        // The middle tick, index 25, sits at the view centre, and the others are spaced one step
        // (lineSpacing + lineWidth) apart on each side.
        lineX[(lineNumber - 1) / 2] = viewWidth / 2f;
        for (int i = 0; i < lineNumber; i++) {
            if (i < (lineNumber - 1) / 2) {
                lineX[i] = lineX[(lineNumber - 1) / 2] - ((lineNumber - 1) / 2 - i) * (lineSpacing + lineWidth);
            } else if (i > (lineNumber - 1) / 2) {
                lineX[i] = lineX[(lineNumber - 1) / 2] + (i - (lineNumber - 1) / 2) * (lineSpacing + lineWidth);
            }
        }

        // 25 steps, the offset that brings an end tick to the centre at progress ±25.
        maxDistance = (lineSpacing + lineWidth) * (lineNumber - 1) / 2;
        // Ticks within 10 steps of the centre are drawn fully opaque.
        gradientStartX = viewWidth / 2f - (lineSpacing + lineWidth) * 10;
        gradientEndX = viewWidth / 2f + (lineSpacing + lineWidth) * 10;
    }

    /**
     * 根据绘制的线条x坐标来设置笔触透明度
     *
     * @param paintX
     */
    private void setPaintColor(float paintX) {
        int alpha;
        if (paintX < 0) {
            // Outside the opaque band, alpha starts at 127 and falls linearly, reaching 0 one
            // third of maxDistance (about 8.3 steps) beyond the band's edge.
            alpha = (int) (255 * (1 - Math.abs(paintX - gradientStartX) / (maxDistance / 3)) / 2f);

        } else if (0 <= paintX && paintX < gradientStartX) {
            float distance = Math.abs(gradientStartX - paintX);
            alpha = (int) (255 * (1 - distance / (maxDistance / 3)) / 2);

        } else if (gradientStartX <= paintX && paintX <= gradientEndX) {
            alpha = (int) 255f;

        } else if (gradientEndX < paintX) {
            float distance = Math.abs(paintX - gradientEndX);
            alpha = (int) (255 * (1 - distance / (maxDistance / 3)) / 2f);

        } else {
            return;
        }

        int color = Color.argb(alpha, 0xff, 0xff, 0xff);
        paint.setColor(color);
        textPaint.setColor(color);
    }

    /**
     * 属性动画使用
     *
     * @param progress
     */
    @SuppressLint("AnimatorKeep")
    private void setProgress(float progress) {
        // Used by the animator on each frame. It does not clamp the value or notify the listener.
        this.mProgress = progress;
        invalidate();
    }

    //获取调节,0变化
    private void updateProgress(float moveTemp) {
        // A drag of dx pixels changes progress by -50·dx/maxDistance. Since the drawn offset is
        // progress/25·maxDistance, the ticks move by 2·dx, twice as far as the finger and in the
        // same direction.
        mProgress += -moveTemp / 2f / maxDistance * 100f;
        if (mProgress < -25) {
            mProgress = -25;
        }
        if (mProgress > 25) {
            mProgress = 25;
        }
        invalidate();

        if (listener != null) {
            // fromUser is true here because only touch moves reach this method.
            listener.onProgressChanged(this, mProgress, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < lineNumber; i++) {
            // At progress 10 the ticks shift left by 10 steps, so tick 35, labelled 10, sits under
            // the centre dot.
            float lineXPosition = lineX[i] - (mProgress / 25f * maxDistance);
            // Called before each text and line because the previous iteration and the centre dot
            // change the paint colours.
            setPaintColor(lineXPosition);
            float lineYNormalStart;
            float lineYNormalEnd;
            if (i % 5 == 0) {
                //绘制刻度数字
                text = String.valueOf(i - 25);
                textPaint.getTextBounds(text, 0, text.length(), textRect);
                // Places the baseline so the label's bounds sit vertically centred in the text
                // band.
                canvas.drawText(text, lineXPosition, textHeight - (textHeight - textRect.height()) / 2f, textPaint);
                //段变化线条高
                lineYNormalStart = textHeight;
                lineYNormalEnd = textHeight + lineHeight;
            } else {
                lineYNormalStart = textHeight + (lineHeight / 4f);
                lineYNormalEnd = textHeight + (3 * lineHeight / 4f);
            }
            canvas.drawLine(lineXPosition, lineYNormalStart, lineXPosition, lineYNormalEnd, paint);
        }
        //绘制圆点
        paint.setColor(ContextCompat.getColor(getContext(), R.color.this_blue));
        canvas.drawCircle(getWidth() / 2f, textHeight + lineHeight + (indicatorHeight / 2f), indicatorRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints: the width is 30 steps, showing 15 steps on each side
        // of the centre, and the height is the text, line and indicator bands stacked.
        viewWidth = (lineSpacing + lineWidth) * (lineNumber - 1 + 10) / 2;
        viewHeight = textHeight + lineHeight + indicatorHeight;
        setMeasuredDimension(viewWidth, viewHeight);
        //获取宽后开始设置各线坐标
        initLineX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastClickX = event.getX();
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveTemp = event.getX() - lastClickX;
                updateProgress(moveTemp);
                // Storing the latest x makes each move apply only the distance since the previous
                // event.
                lastClickX = event.getX();
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the following move and up events
        // coming to this view.
        return true;
    }

    public void setListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * 外部重置值,会触发事件,带动画效果
     *
     * @param progress
     */
    public void setProgress(float progress, boolean animated) {
        // Values are clamped to the same -25..25 range as dragging.
        if (progress < -25) {
            progress = -25;
        }
        if (progress > 25) {
            progress = 25;
        }
        if (animated) {
            // Animates from the current value to the target over 200 ms through the private
            // setProgress, so the frames update only the drawing.
            animator = ObjectAnimator.ofFloat(this, new Property<TransformSeekBar, Float>(Float.class, "progress") {
                @Override
                public Float get(TransformSeekBar object) {
                    return object.mProgress;
                }

                @Override
                public void set(TransformSeekBar object, Float value) {
                    object.setProgress(value);
                }
            }, mProgress, progress);
            animator.setDuration(200);
            animator.start();
            if(listener == null) {
                return;
            }
            // The listener hears the target value once, as the animation starts, with fromUser
            // false.
            listener.onProgressChanged(this, progress, false);
        } else {
            setProgress(progress);
            if(listener == null) {
                return;
            }
            listener.onProgressChanged(this, progress, false);
        }

    }

    //事件监听
    public interface SeekBarListener {

        void onStartTrackingTouch(TransformSeekBar seekBar);

        void onStopTrackingTouch(TransformSeekBar seekBar);

        /**
         * @param seekBar
         * @param progress
         * @param fromUser 是否用户操作,为否,表明为动画或数值重设置
         */
        void onProgressChanged(TransformSeekBar seekBar, float progress, boolean fromUser);
    }
}
