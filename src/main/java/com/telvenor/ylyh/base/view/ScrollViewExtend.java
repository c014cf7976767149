/*
 * ScrollView that lets its single content child be dragged past the top or bottom edge and springs
 * it back on release. While the scroll position sits at either edge, onTouchEvent moves the child
 * by half the finger travel and saves the child's resting bounds in originalRect. On up or cancel
 * it animates the child back and restores those bounds. onInterceptTouchEvent leaves mostly
 * horizontal drags to child views, and without a child from onFinishInflate all touches go
 * straight to ScrollView.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {
    private View contentView;// 只能有一个,
    /**
     * Finger y from the previous move event, used to get the distance moved in each event.
     */
    private float touchY = 0.0f;
    /**
     * Last position seen by onInterceptTouchEvent, updated on every move.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    /**
     * Sums of absolute movement since the down event, compared to decide which view gets the
     * gesture.
     */
    private float totalY = 0.0f;
    private float totalX = 0.0f;
    /**
     * The child's resting bounds; an empty rect means no pull is in progress.
     */
    private Rect originalRect = new Rect();
    private boolean isPulling = false;
    public boolean changeBackgroundOnEdge = false;// 到达顶部或底部时，改变背景色
    public int scrollBackY = 0;// 停止拖动时Scroll到指定的Y坐标
    public boolean pullEnabled = true;// 是否允许拖动

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在XML渲染完成后调用
     */
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == contentView) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 取得触摸时的Y坐标
                float currentTouchY = event.getY();
                // 取得移动的距离
                int offset = (int) (touchY - currentTouchY);
                if (!isPulling) {
                    // 如果没有拖动过，移动距离要为0，不然会闪屏幕
                    offset = 0;
                }
                touchY = currentTouchY;
                boolean shouldPull = false;
                if (pullEnabled) {
                    // 需要拖动
                    // 判断当前的位置是否是Scrollview的底部或顶部，是的话就需要移动了
                    int maxOffset = contentView.getMeasuredHeight() - getHeight();
                    int scrollY = getScrollY();
                    if (scrollY == 0 || scrollY == maxOffset) {
                        shouldPull = true;
                        if (changeBackgroundOnEdge) {
                            // When the child fits inside the view, scrollY 0 also equals
                            // maxOffset, so the bottom colour wins.
                            if (scrollY == maxOffset) {
                                setBackgroundColor(0xFFFFFFFF);
                            } else {
                                setBackgroundColor(0x00000000);
                            }
                        }
                    }
                }
                // Example: a finger moving down 20 px gives an offset of -20, so the child's top
                // and bottom each shift down 10 px.
                if (shouldPull) {
                    // The bounds are saved only on the first pulled move, so later moves cannot
                    // overwrite them with shifted ones.
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(),
                                contentView.getTop(), contentView.getRight(),
                                contentView.getBottom());
                    }
                    // 按移动距离的一半上下移动内容视图
                    contentView.layout(contentView.getLeft(),
                            contentView.getTop() - offset / 2,
                            contentView.getRight(), contentView.getBottom()
                                    - offset / 2);
                }
                // Set after the first move, so the next move measures a real distance from touchY.
                isPulling = true;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a pull that saved originalRect needs undoing.
                boolean doTransform = !originalRect.isEmpty();
                if (doTransform) {
                    boolean isMoveUp = false;
                    // A positive top means the child was left below the view's top, as after
                    // pulling down at the top edge.
                    if (contentView.getTop() > 0) {
                        isMoveUp = true;
                    }
                    // 布局恢复的动画,从目前所处的位置恢复到正常的位置
                    TranslateAnimation anim = new TranslateAnimation(0, 0,
                            contentView.getTop(), originalRect.top);
                    anim.setDuration(200);
                    contentView.startAnimation(anim);
                    // 把该View的位置设置为正常的位置
                    contentView.layout(originalRect.left, originalRect.top,
                            originalRect.right, originalRect.bottom);
                    // 清空原来的布局，准备下一次触摸
                    originalRect.setEmpty();
                    // Jumps the scroll to scrollBackY, but only after a downward pull and only
                    // when the target is positive.
                    if (isMoveUp && scrollBackY > 0) {
                        scrollTo(0, scrollBackY);
                    }
                }
                isPulling = false;
                break;
        }
        // Every action still reaches ScrollView, so normal scrolling and flinging go on alongside
        // the pull.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                totalY = 0;
                totalX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = ev.getX();
                float newY = ev.getY();
                // Example: moves of (5,2) and then (6,1) give totalX 11 and totalY 3, so the
                // gesture is not intercepted and the child handles it.
                totalX = totalX + Math.abs(newX - downX);
                totalY = totalY + Math.abs(newY - downY);
                downX = newX;
                downY = newY;

                if (totalX > totalY) {
                    return false;// 中断，交给子控件处理
                }
                break;

            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
