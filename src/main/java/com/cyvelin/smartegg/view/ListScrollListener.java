/*
 * Turns AbsListView scroll callbacks into page-change events for a ScrollPositionListener. The
 * scroll state tracks whether a touch-driven scroll is active. onScroll compares the first visible
 * position with the previous one to find a direction. It divides that position by the item count
 * seen on the first counted scroll to get a page. Reaching the last item while moving forward
 * posts page 1 as forward. onStartScroll is called without a null check, so the listener must be
 * set before the first touch scroll.
 */
package com.cyvelin.smartegg.view;

import android.os.Handler;
import android.widget.AbsListView;

public class ListScrollListener implements AbsListView.OnScrollListener {
    private boolean mListScrollStarted;
    private ScrollPositionListener mScrollPositionListener;

    /**
     * Captured once from visibleItemCount on the first counted scroll and never updated
     * afterwards, so later layout changes do not change the page size.
     */
    private int pageItemCount = -1;
    private int oldFirstPosition = -1;
    /**
     * Makes onStartScroll fire only once for the lifetime of this listener.
     */
    private boolean isStartScroll = true;
    private Handler handler = new Handler();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An empty list changes no state, so onStartScroll can still fire later.
        if (view.getCount() == 0) {
            return;
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mListScrollStarted = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mListScrollStarted = true;
                if (isStartScroll) {
                    isStartScroll = false;
                    mScrollPositionListener.onStartScroll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int direction;
        //firstVisiblePosition 并没有考虑header和footer
        if (oldFirstPosition < firstVisiblePosition) {
            // Here 1 means the list moved forward and 0 means backward. Because oldFirstPosition
            // starts at -1, the first call at position 0 counts as forward.
            direction = 1;
        } else if (oldFirstPosition > firstVisiblePosition) {
            direction = 0;
        } else {
            direction = -1;
        }

        // Returns before any update, so oldFirstPosition keeps its last value while the list is
        // empty.
        if (totalItemCount == 0) {
            return;
        }

        //判断最后一条是否可见
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) &&
                direction == 1) {
            //到达底部
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted rather than called directly, so the callback runs after this scroll
                    // callback returns. It always reports page 1, not the computed page.
                    positionChanged(1, true);
                }
            });
            oldFirstPosition = firstVisiblePosition;
            return;
        }

        // Pages are only reported during a finger-driven scroll. Both an idle state and setClicked
        // clear the flag.
        if (!mListScrollStarted) {
            return;
        }


        if (pageItemCount == -1) {
            pageItemCount = visibleItemCount;
        }

        // For example, with pageItemCount 8 and first visible position 17, the page is 2. When
        // every item is visible, the page is 1.
        int page = visibleItemCount == totalItemCount ? 1 : (firstVisiblePosition / pageItemCount);

        // Forward moves report only pages from 1 upward. Backward moves report any page, including
        // 0, and an unchanged position reports nothing.
        if (page >= 1 && direction == 1) {
            positionChanged(page, true);
        } else if (direction == 0) {
            positionChanged(page, false);
        }
        oldFirstPosition = firstVisiblePosition;
    }

    /**
     * Stops page reports until the next touch scroll sets the flag again.
     */
    public void setClicked() {
        mListScrollStarted = false;
    }

    private void positionChanged(int pos, boolean bForword) {
        if (mScrollPositionListener != null) {
            mScrollPositionListener.onScrollPositionChanged(pos, bForword);
        }
    }

    public void setScrollPositionListener(ScrollPositionListener scrollPositionListener) {
        mScrollPositionListener = scrollPositionListener;
    }

    public interface ScrollPositionListener {
        /**
         * @param bForword 是否为下一页
         */
        void onScrollPositionChanged(int position, boolean bForword);

        void onStartScroll();
    }
}
