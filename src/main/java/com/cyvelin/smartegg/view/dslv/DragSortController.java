package com.cyvelin.smartegg.view.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Starts drags on a DragSortListView from a row's drag handle (the child view with the drag handle
 * id) and makes the floating copy of the row. Set it as the list's touch listener and float view
 * manager. With ON_DOWN a drag starts as soon as the handle is touched; with ON_DRAG once the
 * finger, put down on the handle, moves past the touch slop.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;

    private final DragSortListView mDslv;
    private final int mTouchSlop;
    private int mDragInitMode = ON_DOWN;
    private int mDragHandleId;
    private int mHitPos = AdapterView.INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private Bitmap mFloatBitmap;

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
        mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHitPos = handleHitPosition(ev);
                if (mHitPos != AdapterView.INVALID_POSITION && mDragInitMode == ON_DOWN) {
                    mDslv.startDrag(mHitPos, (int) ev.getY());
                    mHitPos = AdapterView.INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHitPos != AdapterView.INVALID_POSITION && mDragInitMode == ON_DRAG
                        && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                    mDslv.startDrag(mHitPos, (int) mDownY);
                    mHitPos = AdapterView.INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHitPos = AdapterView.INVALID_POSITION;
                break;
            default:
                break;
        }
        // The list goes on handling the event: it scrolls and clicks until a drag starts.
        return false;
    }

    /**
     * The position of the row whose shown drag handle is under the finger, else INVALID_POSITION.
     */
    private int handleHitPosition(MotionEvent ev) {
        int position = mDslv.pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        View handle = row.findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) {
            return AdapterView.INVALID_POSITION;
        }
        int left = 0;
        int top = 0;
        for (View v = handle; v != mDslv; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        float x = ev.getX();
        float y = ev.getY();
        if (x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight()) {
            return position;
        }
        return AdapterView.INVALID_POSITION;
    }

    /**
     * A half-transparent picture of the row.
     */
    @Override
    public View onCreateFloatView(int position) {
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        ImageView floatView = new ImageView(mDslv.getContext());
        floatView.setImageDrawable(new BitmapDrawable(mDslv.getResources(), mFloatBitmap));
        floatView.setImageAlpha(204);
        return floatView;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
    }
}
