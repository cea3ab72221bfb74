/*
 * Measures the row from its first child, lines the other children up past its right edge, and
 * reveals them by scrolling its own content horizontally, so scrollX runs from 0 (closed) to
 * menuWidth (open). onInterceptTouchEvent and onTouchEvent share the down position and the
 * dragging flag through startDragIfSwiping. Once a horizontal drag starts, moves scroll the row
 * directly and the lift chooses open or close from velocity and position. Both ends animate
 * through animateTo, while smoothExpand and smoothClose keep the static open-row reference in
 * step.
 */
package com.cyvelin.smartegg.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.aicotech.aicoupdate.R;

/**
 * List row whose first child is the content and whose other children are menu buttons laid out
 * to the right of it, off screen. Swiping the row to the left reveals the buttons; swiping back,
 * or tapping the content while they show, hides them. At most one row is open at a time: it is
 * the one getViewCache() returns, and opening another row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Length in milliseconds of each open or close slide.
     */
    private static final int ANIMATION_DURATION = 250;

    /** The row whose menu is open, or null. */
    private static SwipeMenuLayout mViewCache;

    private boolean swipeEnable = true;
    /**
     * Sum of the visible menu children's widths and horizontal margins, recomputed on every
     * measure; it is the scrollX of a fully open row and the clamp for every drag.
     */
    private int menuWidth;
    private final int touchSlop;
    /**
     * Four times the system minimum, so only a fast swipe decides by direction alone and a slower
     * one decides by how far the menu is shown.
     */
    private final int minFlingVelocity;
    /**
     * downX and downY hold the down position for the slop test; lastX is the previous move's x,
     * from which each move scrolls.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout);
        swipeEnable = a.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true);
        a.recycle();
    }

    public static SwipeMenuLayout getViewCache() {
        return mViewCache;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // Only the first child sets the row height; the menus are later forced to that height
        // minus padding.
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With no width limit from the parent, the row takes the content's own width plus
            // margins.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        height = resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec);
        int menuHeight = height - getPaddingTop() - getPaddingBottom();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            // Each menu keeps its own layout width, measured without a limit from this row.
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
            // EXACTLY makes every button fill the row height between its own vertical margins.
            int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, menuHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            menu.measure(widthSpec, heightSpec);
            // Two visible 60px buttons with no margins give menuWidth 120.
            menuWidth += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the children left to right from the left padding, so with a 360px content child
        // the menus start at x 360, outside the view until scrollX grows.
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            left += lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + lp.rightMargin;
        }
        // If the menus shrank since the row was opened, the scroll is pulled back to the new
        // full-open position.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Example for the check below: with width 360 and scrollX 120 the content shows over x
            // 0 to 240, so downs there are taken by this row while downs on the buttons reach
            // them.
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A down on any row slides another row's open menu shut.
                if (mViewCache != null && mViewCache != this) {
                    mViewCache.smoothClose();
                }
                // While open, a touch on the content closes the menu instead of reaching it.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag starts, the rest of the gesture comes to onTouchEvent
                // instead of the children.
                if (startDragIfSwiping(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Starts a drag only when the finger has moved farther than the touch slop horizontally and
     * more horizontally than vertically, with swiping on and a menu present. It then stops the
     * parent from intercepting, so a scrolling list cannot take the gesture. Later calls return
     * true while the drag lasts.
     */
    private boolean startDragIfSwiping(MotionEvent ev) {
        if (!dragging && swipeEnable && menuWidth > 0) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                // Scrolling starts from here, so the slop distance already travelled does not make
                // the row jump.
                lastX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Obtained on the first event of each gesture and recycled at its lift or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Claims the gesture when swiping is on or the menu is open; otherwise the
                // following events do not come here.
                return swipeEnable || getScrollX() > 0;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfSwiping(ev)) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Finger moving left raises scrollX: with scrollX 40, lastX 200 and x 180 the
                    // target is 60, then clamped to 0..menuWidth.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Velocity is in pixels per second; negative means the finger moved left.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // A fast leftward fling opens; a fast rightward one closes; otherwise the row
                    // opens when more than half the menu shows. With menuWidth 120, a minimum of
                    // 400 and velocity -50, scrollX 70 opens and scrollX 50 closes.
                    if (velocity < -minFlingVelocity || (velocity <= minFlingVelocity && getScrollX() > menuWidth / 2)) {
                        smoothExpand();
                    } else {
                        smoothClose();
                    }
                } else if (getScrollX() > 0) {
                    smoothClose();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void smoothExpand() {
        // The row is recorded as open before the slide starts, so a down on another row during the
        // slide already closes it.
        mViewCache = this;
        animateTo(menuWidth);
    }

    /** Slides the menu back out of sight. */
    public void smoothClose() {
        // Only this row's own entry is cleared, so closing a closed row leaves another open row
        // recorded.
        if (mViewCache == this) {
            mViewCache = null;
        }
        animateTo(0);
    }

    /**
     * Cancels any running slide first, so two animators never write the scroll at once, then
     * animates from the current scrollX.
     */
    private void animateTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the static reference and the scroll, so it does not keep pointing at a detached
        // row and the view starts closed if it is attached again.
        if (mViewCache == this) {
            mViewCache = null;
        }
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }
}
