/*
 * One pixel offset, scrollY, drives the whole wheel. A drag changes it directly. A fling or a tap
 * hands it to the Scroller, and the scrollStep runnable advances the Scroller once per animation
 * frame. snap rounds the offset to a whole multiple of itemHeight once motion stops: onTouchEvent
 * calls it after a plain drag, and scrollStep calls it after a fling. onDraw and getSelectedItem
 * both derive rows from the offset and wrap indices through the list.
 */
package com.cyvelin.smartegg.LoopWheelView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The item in the middle band is the selected one; a drag or fling
 * turns the wheel and it settles on the nearest item. The wheel loops round from the last item to
 * the first unless setNotLoop() was called.
 */
public class LoopView extends View {

    private List<String> items = new ArrayList<String>();
    private boolean isLoop = true;
    /**
     * Number of rows the preferred height asks for; read from loop_itemsVisible, 7 by default.
     */
    private int itemsVisible;
    private float itemHeight;
    /** Scroll position in pixels: the fractional index in the middle band times itemHeight. */
    private float scrollY = 0;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Set from onFling until the Scroller finishes; while it is set, ACTION_UP does not snap,
     * because scrollStep snaps at the fling's end.
     */
    private boolean flinging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes absent from the XML fall back to the defaults given in each read; the
        // TypedArray is recycled right after the reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoopView);
        float textSize = a.getDimension(R.styleable.LoopView_loop_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        itemsVisible = a.getInt(R.styleable.LoopView_loop_itemsVisible, 7);
        centerPaint.setColor(a.getColor(R.styleable.LoopView_loop_centerTextColor, Color.rgb(49, 49, 49)));
        a.recycle();

        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.rgb(175, 175, 175));
        dividerPaint.setColor(Color.rgb(197, 197, 197));
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // Row pitch is 2.2 times the text size: 16sp text at density 2 is 32 px, giving 70.4 px
        // per row.
        itemHeight = textSize * 2.2f;

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling or turn so the finger takes over from the
                // current offset, and clearing flinging lets the later ACTION_UP snap.
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceY is the previous finger y minus the current one, so dragging up raises
                // scrollY and brings later items to the middle.
                scrollY = clamp(scrollY + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A looping wheel gets a huge range in both directions; otherwise the fling stops
                // between the first and the last item's offsets.
                int max = isLoop ? Integer.MAX_VALUE / 2 : (int) maxScroll();
                int min = isLoop ? -Integer.MAX_VALUE / 2 : 0;
                flinging = true;
                // Velocity is negated because a downward fling (positive velocityY) must lower
                // scrollY; only the y axis moves.
                scroller.fling(0, (int) scrollY, 0, (int) -velocityY, 0, 0, min, max);
                postScrollStep();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on another row turns the wheel to it.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                // Example: with itemHeight 70, a tap 150 px below the center gives rows =
                // round(2.14) = 2, so from scrollY 140 (row 2) the target is row 4, at 280 px.
                smoothScrollTo(clamp((Math.round(scrollY / itemHeight) + rows) * itemHeight));
                return true;
            }
        });
    }

    /** Stops the wheel at its first and last item instead of looping round. */
    public void setNotLoop() {
        isLoop = false;
        // Pulls an offset that is negative or past the end back into the non-looping range at
        // once.
        scrollY = clamp(scrollY);
        invalidate();
    }

    /** Shows these items with the first one selected. */
    public void setItems(List<String> items) {
        // The list is kept by reference and must not be null, since isEmpty is called on it;
        // stopping the scroller keeps a running animation from moving the new items.
        this.items = items;
        scroller.forceFinished(true);
        scrollY = 0;
        invalidate();
    }

    /** Index in the item list of the item in (or nearest to) the middle band. */
    public int getSelectedItem() {
        if (items.isEmpty()) {
            return 0;
        }
        // Rounds to the nearest row, then wraps. Example: with 5 items and itemHeight 70, scrollY
        // -70 gives -1, which wraps to 4.
        return wrap(Math.round(scrollY / itemHeight));
    }

    private int wrap(int index) {
        int n = items.size();
        // The double modulo maps negative indices into 0..n-1: -1 % 5 is -1, then (-1 + 5) % 5 is
        // 4. n must be non-zero, so both callers check the list first.
        return ((index % n) + n) % n;
    }

    private float maxScroll() {
        // Offset of the last item; an empty list gives 0, so clamp never gets a negative upper
        // bound.
        return Math.max(0, items.size() - 1) * itemHeight;
    }

    private float clamp(float y) {
        return isLoop ? y : Math.max(0, Math.min(maxScroll(), y));
    }

    private void smoothScrollTo(float y) {
        scroller.forceFinished(true);
        flinging = false;
        // The distance is measured from the int-truncated start, so start plus distance lands on y
        // after truncation.
        scroller.startScroll(0, (int) scrollY, 0, (int) (y - (int) scrollY), 300);
        postScrollStep();
    }

    private void postScrollStep() {
        // Removing first leaves at most one pending step, so a new fling or turn never runs two
        // steps per frame.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /** Settles on the nearest item. */
    private void snap() {
        float target = clamp(Math.round(scrollY / itemHeight) * itemHeight);
        // A gap under one pixel is set directly instead of starting a 300 ms turn.
        if (Math.abs(target - scrollY) >= 1) {
            smoothScrollTo(target);
        } else {
            scrollY = target;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Snaps only when nothing is moving. A fling snaps itself when it ends, and a tap has
        // already started a turn, which leaves the scroller unfinished.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging && scroller.isFinished()) {
            snap();
        }
        return handled || super.onTouchEvent(event);
    }

    /** Advances a running fling or turn by one frame. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Returns false once the scroller had already finished on an earlier frame; that ends
            // the chain.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            // Clamped again in case setNotLoop was called while an animation was running.
            scrollY = clamp(scroller.getCurrY());
            invalidate();
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (flinging) {
                flinging = false;
                snap();
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for itemsVisible rows: 7 rows of 70.4 px give 492 px, which resolveSize may cut to
        // the parent's limit.
        int height = resolveSize((int) (itemHeight * itemsVisible), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        float x = getWidth() / 2f;
        if (!items.isEmpty()) {
            // Row at or just above the middle. floor keeps negative offsets right: -0.5 rows gives
            // -1, not 0.
            int first = (int) Math.floor(scrollY / itemHeight);
            // Rows drawn on each side: half the height in rows, rounded up, plus one, so partly
            // visible rows at both edges are drawn.
            int half = (int) Math.ceil(getHeight() / itemHeight / 2) + 1;
            for (int i = first - half; i <= first + half; i++) {
                // Without looping, indices outside the list leave blank space above the first item
                // and below the last.
                if (!isLoop && (i < 0 || i >= items.size())) {
                    continue;
                }
                float y = center + i * itemHeight - scrollY;
                float fromCenter = Math.abs(y - center);
                // Only the row within half a row of the middle uses the center color.
                Paint paint = fromCenter < itemHeight / 2 ? centerPaint : outerPaint;
                // Rows fade out towards the top and bottom edges.
                paint.setAlpha((int) (255 * Math.max(0.2f, 1 - fromCenter / (center + itemHeight))));
                Paint.FontMetrics fm = paint.getFontMetrics();
                // Subtracting half of ascent plus descent centers the glyphs vertically on y; wrap
                // turns any i into a list index.
                canvas.drawText(items.get(wrap(i)), x, y - (fm.ascent + fm.descent) / 2, paint);
            }
        }
        // The two dividers bound the middle band, one row tall.
        canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, dividerPaint);
    }
}
