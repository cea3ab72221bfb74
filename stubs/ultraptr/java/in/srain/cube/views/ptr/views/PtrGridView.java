/*
 * A small working stand-in for the load-more grid of Ultra Pull To Refresh
 * (in.srain.cube.views.ptr.views), written from the project's callers: a GridView that, when the
 * user pulls it up at its end, asks the PtrDefaultHandler2 of the enclosing PtrFrameLayout to load
 * more, once per gesture. The served PtrFrameLayout 1.0.11 has no footer and keeps its handler in
 * the private field mPtrHandler, which is read here.
 */
package in.srain.cube.views.ptr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.GridView;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;

public class PtrGridView extends GridView {

    private final int touchSlop;
    private float downY;
    private boolean loadRequested;

    public PtrGridView(Context context) {
        this(context, null);
    }

    public PtrGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            loadRequested = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !loadRequested
                && downY - ev.getY() > touchSlop && !canScrollVertically(1)) {
            PtrFrameLayout frame = findFrame();
            PtrDefaultHandler2 handler = frame == null ? null : handlerOf(frame);
            if (handler != null && handler.checkCanDoLoadMore(frame, this, null)) {
                loadRequested = true;
                handler.onLoadMoreBegin(frame);
            }
        }
        return super.onTouchEvent(ev);
    }

    private PtrFrameLayout findFrame() {
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof PtrFrameLayout) {
                return (PtrFrameLayout) p;
            }
        }
        return null;
    }

    private static PtrDefaultHandler2 handlerOf(PtrFrameLayout frame) {
        try {
            Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
            field.setAccessible(true);
            Object handler = field.get(frame);
            return handler instanceof PtrDefaultHandler2 ? (PtrDefaultHandler2) handler : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
