package com.cyvelin.smartegg.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal picker: the items stand side by side in slots of getItemSize() pixels (the width
 * divided by the visible item count) and the one in the middle slot is selected. Dragging,
 * flinging or autoScrollTo moves the row; when it comes to rest on a slot the selected position is
 * reported to the OnSelectedListener. The row loops round unless the circulation attribute is
 * false. Subclasses draw one item per call of drawItem.
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView view, int position);
    }

    public static final Interpolator sAutoScrollInterpolator = new DecelerateInterpolator(2.0f);

    private List<T> mData = new ArrayList<T>();
    private int mSelected = 0;
    private int mVisibleItemCount;
    private boolean mIsCirculation;
    /** Pixels the row has moved right from the rest position of the selected item. */
    private float mMoveLength = 0;
    private int mItemSize;
    private OnSelectedListener mListener;

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private int mLastScrollX;
    private boolean mFlinging;
    private ValueAnimator mAutoScroller;
    private boolean mCanInterceptAutoScroll = true;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollPickerView);
        mVisibleItemCount = Math.max(1, a.getInt(R.styleable.ScrollPickerView_spv_visible_item_count, 5));
        mIsCirculation = a.getBoolean(R.styleable.ScrollPickerView_spv_is_circulation, true);
        a.recycle();

        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                mFlinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                move(-distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mFlinging = true;
                mLastScrollX = 0;
                mScroller.fling(0, 0, (int) velocityX, 0, -0x7FFFFFFF, 0x7FFFFFFF, 0, 0);
                removeCallbacks(mFlingStep);
                postOnAnimation(mFlingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on another slot brings that item to the middle.
                int slots = Math.round((e.getX() - getWidth() / 2f) / mItemSize);
                if (slots != 0) {
                    autoScrollTo(-slots * mItemSize - (int) mMoveLength, 300, sAutoScrollInterpolator, true);
                }
                return true;
            }
        });
    }

    /**
     * Draws the item data.get(index) in the slot whose left edge is at x = start. selectPosition is
     * the selected position and progress how far (in slots) the row has moved from rest.
     */
    public abstract void drawItem(Canvas canvas, List<T> data, int index, int selectPosition, float progress, float start);

    public void setData(List<T> data) {
        mData = data;
        mSelected = Math.max(0, Math.min(mSelected, mData.size() - 1));
        mMoveLength = 0;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /** Puts the item at position in the middle slot at once, without reporting it. */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        stopScrolling();
        mSelected = position;
        mMoveLength = 0;
        invalidate();
    }

    public int getItemSize() {
        return mItemSize;
    }

    protected int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Moves the row by dx pixels (rightwards when positive, which brings earlier items to the
     * middle) over duration ms, then settles and reports the selected item. With canIntercept
     * false, touches are ignored until it ends.
     */
    public void autoScrollTo(int dx, long duration, Interpolator interpolator, boolean canIntercept) {
        stopScrolling();
        mCanInterceptAutoScroll = canIntercept;
        final float[] done = new float[] { 0 };
        mAutoScroller = ValueAnimator.ofFloat(0, dx);
        mAutoScroller.setDuration(duration);
        mAutoScroller.setInterpolator(interpolator);
        mAutoScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                move(value - done[0]);
                done[0] = value;
            }
        });
        mAutoScroller.addListener(new AnimatorListenerAdapter() {
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCanInterceptAutoScroll = true;
                if (!cancelled) {
                    settle();
                }
            }
        });
        mAutoScroller.start();
    }

    private void stopScrolling() {
        mScroller.forceFinished(true);
        mFlinging = false;
        if (mAutoScroller != null) {
            ValueAnimator running = mAutoScroller;
            mAutoScroller = null;
            running.cancel();
        }
        mCanInterceptAutoScroll = true;
    }

    /** Moves the row by dx pixels; the selection follows the item nearest the middle slot. */
    private void move(float dx) {
        if (mData.isEmpty() || mItemSize == 0) {
            return;
        }
        mMoveLength += dx;
        int n = mData.size();
        while (mMoveLength >= mItemSize / 2f) {
            if (!mIsCirculation && mSelected == 0) {
                mMoveLength = Math.min(mMoveLength, mItemSize / 2f);
                break;
            }
            mSelected = (mSelected - 1 + n) % n;
            mMoveLength -= mItemSize;
        }
        while (mMoveLength <= -mItemSize / 2f) {
            if (!mIsCirculation && mSelected == n - 1) {
                mMoveLength = Math.max(mMoveLength, -mItemSize / 2f);
                break;
            }
            mSelected = (mSelected + 1) % n;
            mMoveLength += mItemSize;
        }
        invalidate();
    }

    /** Brings the selected item back to the middle slot and reports it. */
    private void settle() {
        if (Math.abs(mMoveLength) >= 1) {
            autoScrollTo((int) -mMoveLength, 150, sAutoScrollInterpolator, true);
            return;
        }
        mMoveLength = 0;
        invalidate();
        if (mListener != null && !mData.isEmpty()) {
            mListener.onSelected(this, mSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanInterceptAutoScroll || mData.isEmpty()) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mAutoScroller != null) {
            stopScrolling();
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !mFlinging && mAutoScroller == null) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /** Advances a running fling by one frame. */
    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX();
            move(x - mLastScrollX);
            mLastScrollX = x;
            if (!mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mFlinging) {
                mFlinging = false;
                settle();
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemSize = w / mVisibleItemCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty() || mItemSize == 0) {
            return;
        }
        int n = mData.size();
        float middleStart = (getWidth() - mItemSize) / 2f + mMoveLength;
        int half = mVisibleItemCount / 2 + 1;
        for (int relative = -half; relative <= half; relative++) {
            int index = mSelected + relative;
            if (mIsCirculation) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            drawItem(canvas, mData, index, mSelected, mMoveLength / mItemSize, middleStart + relative * mItemSize);
        }
    }
}
