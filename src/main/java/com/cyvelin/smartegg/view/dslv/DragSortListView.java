package com.cyvelin.smartegg.view.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. A FloatViewManager (usually a
 * DragSortController, also set as the touch listener) decides when a drag starts and supplies the
 * floating copy of the row. While dragging, the row's own place is left empty, the copy follows the
 * finger, a line marks where it would land, and the list scrolls when the finger nears its top or
 * bottom. On release the DropListener (the adapter, if it is one) hears drop(from, to) when the
 * place changed; the listener moves the data itself.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        /**
         * The view drawn under the finger for the row at position, or null to refuse the drag.
         */
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private boolean mDragEnabled = true;
    private FloatViewManager mFloatViewManager;
    private DropListener mDropListener;

    private View mFloatView;
    private int mSrcPos = INVALID_POSITION;
    private int mTargetPos = INVALID_POSITION;
    private int mTouchY;
    private int mFloatOffsetY;
    private final Paint mLinePaint = new Paint();
    private final int mLineHeight;

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (mFloatView == null) {
                return;
            }
            int zone = getHeight() / 6;
            int step = 0;
            if (mTouchY < zone) {
                step = -(zone - mTouchY) / 3 - 1;
            } else if (mTouchY > getHeight() - zone) {
                step = (mTouchY - getHeight() + zone) / 3 + 1;
            }
            if (step != 0) {
                scrollListBy(step);
                updateTarget();
            }
            postOnAnimation(this);
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineHeight = Math.max(2, (int) (2 * getResources().getDisplayMetrics().density));
        mLinePaint.setColor(Color.rgb(0x42, 0xd5, 0x91));
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    /**
     * An adapter that is a DropListener becomes the drop listener.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DropListener) {
            setDropListener((DropListener) adapter);
        }
    }

    /**
     * Starts dragging the row at position, grabbed at list coordinate y. The list's own
     * touch handling (scrolling, clicks, long presses) is cancelled for the rest of the gesture.
     * Returns false when dragging is off, a drag is running, or the row is not on screen.
     */
    public boolean startDrag(int position, int y) {
        if (!mDragEnabled || mFloatView != null || mFloatViewManager == null) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        floatView.layout(0, 0, row.getWidth(), row.getHeight());
        mFloatView = floatView;
        mSrcPos = position;
        mTargetPos = position;
        mTouchY = y;
        mFloatOffsetY = y - row.getTop();

        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        postOnAnimation(mAutoScroll);
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mFloatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFloatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mTouchY = (int) ev.getY();
                updateTarget();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mTouchY = (int) ev.getY();
                updateTarget();
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The target is the row under the middle of the floating copy, kept within the rows on screen.
     */
    private void updateTarget() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int center = mTouchY - mFloatOffsetY + mFloatView.getHeight() / 2;
        int first = getFirstVisiblePosition();
        int target = first + count - 1;
        for (int i = 0; i < count; i++) {
            if (center < getChildAt(i).getBottom()) {
                target = first + i;
                break;
            }
        }
        mTargetPos = Math.min(target, getCount() - 1);
    }

    private void endDrag(boolean drop) {
        removeCallbacks(mAutoScroll);
        View floatView = mFloatView;
        int from = mSrcPos;
        int to = mTargetPos;
        mFloatView = null;
        mSrcPos = INVALID_POSITION;
        mTargetPos = INVALID_POSITION;
        mFloatViewManager.onDestroyFloatView(floatView);
        invalidate();
        if (drop && mDropListener != null && to != INVALID_POSITION && from != to) {
            mDropListener.drop(from, to);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mFloatView != null && getFirstVisiblePosition() + indexOfChild(child) == mSrcPos) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView == null) {
            return;
        }
        View target = getChildAt(mTargetPos - getFirstVisiblePosition());
        if (target != null) {
            int y = mTargetPos > mSrcPos ? target.getBottom() : target.getTop();
            canvas.drawRect(0, y - mLineHeight / 2, getWidth(), y + (mLineHeight + 1) / 2, mLinePaint);
        }
        canvas.save();
        canvas.translate(0, mTouchY - mFloatOffsetY);
        mFloatView.draw(canvas);
        canvas.restore();
    }
}
