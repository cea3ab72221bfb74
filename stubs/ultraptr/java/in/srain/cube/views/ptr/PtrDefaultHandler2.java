/*
 * A small working stand-in for the load-more part of Ultra Pull To Refresh
 * (in.srain.cube.views.ptr), written from the project's callers, beside the served ultra-ptr
 * 1.0.11 (which has pull-down refresh only): a handler that also hears "load more" when the
 * content is pulled up at its end. PtrGridView delivers that call.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {

    /** Load more is possible while the content cannot scroll further down. */
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
