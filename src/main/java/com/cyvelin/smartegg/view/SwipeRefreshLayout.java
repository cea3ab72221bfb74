package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The support library's pull-to-refresh layout, plus loading more at the end: pulling up on
 * content that cannot scroll further down starts loading, shows a spinner at the bottom and calls
 * the OnLoadListener once. setLoading(false) ends it. Mode chooses which pulls are active;
 * PULL_FROM_END turns the top pull-to-refresh off.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    private Mode mMode = Mode.BOTH;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private final int mTouchSlop;
    private float mDownY;
    private final CircularProgressDrawable mLoadProgress;
    private final int mProgressSize;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgressSize = (int) (32 * getResources().getDisplayMetrics().density);
        mLoadProgress = new CircularProgressDrawable(context);
        mLoadProgress.setStyle(CircularProgressDrawable.DEFAULT);
        mLoadProgress.setColorSchemeColors(0xff42d591);
        mLoadProgress.setCallback(this);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        if (loading) {
            mLoadProgress.start();
        } else {
            mLoadProgress.stop();
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY - ev.getY() > mTouchSlop && canLoad()) {
                    setLoading(true);
                    mOnLoadListener.onLoad();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loading may start when the end pull is on, a listener is set, nothing is loading or
     * refreshing, and the content is at its end. The content is the last child: child 0 is the
     * spinner that the superclass adds in its constructor.
     */
    private boolean canLoad() {
        View target = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        return mMode != Mode.PULL_FROM_START && mOnLoadListener != null && !mLoading && !isRefreshing()
                && target != null && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMode != Mode.PULL_FROM_END && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mMode != Mode.PULL_FROM_END && super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return mMode != Mode.PULL_FROM_END && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLoading) {
            int left = (getWidth() - mProgressSize) / 2;
            int top = getHeight() - mProgressSize * 3 / 2;
            mLoadProgress.setBounds(left, top, left + mProgressSize, top + mProgressSize);
            mLoadProgress.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == mLoadProgress || super.verifyDrawable(who);
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
