/*
 * Lays out a full-size content child and a fixed-height menu child at the bottom edge, and lets
 * the menu slide up and down between a collapsed position, where only its top part shows, and a
 * fully shown position. The drag helper's callback and the Scroller both write mDragDistance, and
 * onLayout reads it to place the menu, so each movement ends in a relayout. onInterceptTouchEvent
 * chooses among three outcomes: dragging the menu, running a close animation when a tap lands
 * outside an open menu, or leaving a scrolled RecyclerView to scroll. onFinishInflate expects the
 * content first and the menu second among the children.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;

public class VerticalDrawerLayout extends FrameLayout {

    private View contentView; // 内容视图
    private View menuView; // 菜单视图
    private ViewDragHelper mDragHelper; // 拖拽辅助类
    private int mDragRange; // 拖拽范围
    /**
     * 0 means collapsed and mDragRange means fully open; onLayout, the hit test and the
     * tap-to-close check all read it.
     */
    private int mDragDistance; // 拖拽超出的距离
    /**
     * 1.0 when fully open and 0.0 when collapsed; it is read only on release, to choose where to
     * settle.
     */
    private float mDragOffset; // 拖拽距离占拖拽范围的比例
    private int menuViewHeight; // 菜单默认的高度
    private Scroller scroller; // 点击菜单外部时的关闭动画
    /**
     * Set when a down event outside an open menu starts the close animation; while it is set,
     * onTouchEvent keeps the rest of the gesture away from the drag helper.
     */
    private boolean closeTag;
    private RecyclerView recyclerView; // 内容可以滑动的时候，手指滑动是要优先处理recyclerView的滑动事件

    // 拖拽的回调执行类
    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the menu can be dragged, so a touch on the content never starts a drag.
            return child == menuView;
        }

        /**
         * A nonzero range lets the helper treat vertical motion past the touch slop as a drag.
         */
        @Override
        public int getViewVerticalDragRange(View child) {
            // 设置拖拽范围
            return mDragRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // 限制菜单的纵向位置
            int menuTopScroll = getHeight() - menuViewHeight;
            // Example with a 2000 px tall layout, a 400 px menu and a 200 px range: the top is
            // kept between 1600 (fully open) and 1800 (collapsed).
            int menuBottomScroll = getHeight() - menuViewHeight + mDragRange;
            return Math.min(Math.max(top, menuTopScroll), menuBottomScroll);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // 根据菜单顶部位置计算拖拽距离
            mDragDistance = getHeight() - menuViewHeight + mDragRange - top;
            // 记录拖拽后的偏移量
            mDragOffset = (float) mDragDistance / mDragRange;
            // Moving the top changes mDragDistance, so a relayout keeps onLayout's menu rectangle
            // in step; at top 1600 the distance is 200 and the offset is 1.0.
            requestLayout();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // 抬手后的归位

            int top = getHeight() - menuViewHeight;
            // A downward fling closes the menu and an upward fling opens it. With no velocity it
            // snaps to the nearer end: offset 0.3 settles at 1800 and offset 0.7 at 1600.
            if (yvel > 0 || (yvel == 0 && mDragOffset < 0.5f)) {
                // 滑动速度 > 0 或者（速度 = 0 并且 拖拽偏移量 < 0.5），直接关闭到底部
                top += mDragRange;
            }
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            // This invalidate triggers computeScroll, which keeps the settle running frame by
            // frame.
            invalidate();
        }
    }

    public VerticalDrawerLayout(Context context) {
        super(context);
        init();
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 第二个参数表示敏感度，值越大，越容易拖拽起来
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        scroller = new Scroller(getContext());
        // The menu is laid out menuViewHeight tall and only mDragRange of it moves, so
        // menuViewHeight - mDragRange stays visible even when collapsed.
        menuViewHeight = DensityUtils.dp2px(getContext(), 400.0f);
        mDragRange = DensityUtils.dp2px(getContext(), 200.0f);
    }

    // 判断坐标系是否落在menuView上
    private boolean isTouchPointInMenuView(View view, float x, float y) {
        // Only y is tested, against the same rectangle onLayout gives the menu; x is ignored
        // because the menu spans the full width, and the view argument serves only as a null
        // check.
        if (view == null) {
            return false;
        }
        int top = getHeight() - (menuViewHeight - mDragRange) - mDragDistance;
        int bottom = getHeight() + mDragRange - mDragDistance;
        return y >= top && y <= bottom;
    }

    @Override
    public void computeScroll() {
        // ViewDragHelper 仍有未完成的滑动动画时继续刷新
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        }

        // 自定义的动画，使用拖拽的方法实现
        if (scroller.computeScrollOffset()) {
            // The scroller runs currY from 0 to mDragRange, so mDragDistance falls from mDragRange
            // to 0 and the menu slides down to collapsed over 500 ms.
            mDragDistance = mDragRange - scroller.getCurrY();
            invalidate();
            // The menu position exists only in onLayout, so a relayout is needed to move it;
            // invalidate keeps computeScroll running.
            requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 拿到布局中的内容和菜单view
        contentView = getChildAt(0);
        // With fewer than two children, menuView is null and the layout-param code below throws.
        menuView = getChildAt(1);

        // 内容充满全屏
        LayoutParams contentParams = (LayoutParams) contentView.getLayoutParams();
        contentParams.width = LayoutParams.MATCH_PARENT;
        contentParams.height = LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(contentParams);

        // 菜单宽度充满，高度设置为默认的高度
        LayoutParams menuParams = (LayoutParams) menuView.getLayoutParams();
        menuParams.width = LayoutParams.MATCH_PARENT;
        // The height is forced to menuViewHeight because the clamp, the hit test and onLayout all
        // assume it.
        menuParams.height = menuViewHeight;
        menuView.setLayoutParams(menuParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 1. 将动作传递给ViewDragHelper判断是否应该拦截
        // 2. 使用shouldInterceptTouchEvent返回值进行拦截处理
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag stays possible when the finger lands on the menu or the menu is not fully
                // open; only a tap outside an open menu reaches the close path below.
                if ((menuView != null && isTouchPointInMenuView(menuView, event.getX(), event.getY())) || mDragDistance != mDragRange) {
                    closeTag = false;
                    break;
                }
                closeTag = true;
                // Returning true takes the gesture, and its later events go to onTouchEvent, where
                // closeTag keeps the drag helper out while the scroller closes the menu.
                scroller.startScroll(0, 0, 0, mDragRange, 500);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 恢复默认的状态
                mDragHelper.cancel();
                return false;
            default:
                // Once a gesture has been intercepted this method is not called again for it, so
                // closeTag stays set until the next down.
                closeTag = false;
                break;
        }

        // 处理recyclerView存在的情况
        boolean isRecyclerViewScrolling = false;
        if (action == MotionEvent.ACTION_DOWN && recyclerView != null) {
            isRecyclerViewScrolling = true;
        }
        // This applies only on a down event with a RecyclerView set and the menu fully open: if
        // the list is scrolled away from its top, the gesture is left to the list.
        if (isRecyclerViewScrolling && mDragDistance == mDragRange) {
            // 判断recyclerView是否滚动到了最顶部
            int scrollOffset = recyclerView.computeVerticalScrollOffset();
            if (scrollOffset != 0) {
                // 交给recyclerView处理
                return false;
            }
            // 交给自己处理
            return mDragHelper.shouldInterceptTouchEvent(event);
        }

        // 交给ViewDragHelper处理是否拦截事件（使用shouldInterceptTouchEvent返回值进行拦截或者不拦截处理）
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example with H 2000, a 400 px menu and a 200 px range: distance 0 places the menu from
        // 1800 to 2200, and distance 200 places it from 1600 to 2000.
        int height = b - t;
        // 将内容的位置固定位置
        contentView.layout(l, 0, r, height);

        // 设置菜单的位置，菜单位于内容的底部
        menuView.layout(l, height - (menuViewHeight - mDragRange) - mDragDistance, r, height + mDragRange - mDragDistance);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!closeTag) {
            mDragHelper.processTouchEvent(event);
        }
        // Every event is consumed, so the rest of a gesture keeps arriving here.
        return true;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
