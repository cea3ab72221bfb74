/*
 * Lays items on a ruler where item i sits at scroll offset i × intervalDis, so the view's own
 * scrollX is the ruler position and the centred item is round(scrollX / intervalDis). Drags move
 * scrollX directly, while flings and tap snaps run an OverScroller that the scrollStep runnable
 * advances each frame. After every move, refreshCenter keeps selectedIndex in step and reports
 * changes. When motion ends, settle snaps to selectedIndex and, if selectPending was set by a
 * touch, reports the selection. The flinging and selectPending flags are shared between the touch
 * path and the frame runnable.
 */
package com.sander.wheelview;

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
import android.widget.OverScroller;

import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal wheel: the items stand side by side on a ruler, each under a mark, and the one under
 * the centre line is the selected one. Dragging or flinging moves the ruler; each time another item
 * reaches the centre onWheelItemChanged is called, and when the ruler comes to rest after a touch
 * on an item, onWheelItemSelected is called with it. A tap on an item moves it to the centre.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        void onWheelItemChanged(WheelView wheelView, int position);

        void onWheelItemSelected(WheelView wheelView, int position);
    }

    private List<String> items = new ArrayList<String>();
    private int selectedIndex = 0;
    /**
     * Pixels between neighbouring items; also the scroll offset per item.
     */
    private float intervalDis;
    private OnWheelItemSelectedListener listener;

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markHeight;

    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * True from onFling until the scroller stops; onFling runs while the detector handles
     * ACTION_UP, so the check in onTouchEvent sees it and leaves settling to scrollStep.
     */
    private boolean flinging;
    /** Set by a touch; the next rest position is then reported as selected. */
    private boolean selectPending;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Values come from the HorizontalWheelView attributes; each falls back to the default
        // shown when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalWheelView);
        intervalDis = a.getDimension(R.styleable.HorizontalWheelView_hwv_intervalDistance, 56 * density);
        int highlight = a.getColor(R.styleable.HorizontalWheelView_hwv_highlightColor, Color.rgb(66, 213, 145));
        int markColor = a.getColor(R.styleable.HorizontalWheelView_hwv_markColor, Color.rgb(208, 208, 208));
        int textColor = a.getColor(R.styleable.HorizontalWheelView_hwv_textColor, Color.rgb(102, 102, 102));
        float textSize = a.getDimension(R.styleable.HorizontalWheelView_hwv_textSize, sp(14));
        float centerTextSize = a.getDimension(R.styleable.HorizontalWheelView_hwv_centerTextSize, sp(18));
        a.recycle();

        markHeight = 12 * density;
        markPaint.setColor(markColor);
        markPaint.setStrokeWidth(density);
        highlightPaint.setColor(highlight);
        highlightPaint.setStrokeWidth(2 * density);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(highlight);
        centerTextPaint.setTextSize(centerTextSize);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);

        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or snap so the finger catches the ruler, and marks that
                // the next rest position must be reported.
                scroller.forceFinished(true);
                flinging = false;
                selectPending = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Once the ruler is dragged, a parent may no longer intercept the rest of the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, so adding it moves the ruler
                // with the finger; clamp keeps it between the first and last item.
                scrollTo(clamp(getScrollX() + distanceX), 0);
                refreshCenter();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                // Velocity is negated because scrollX grows opposite to the finger's motion;
                // bounds are 0..maxScroll with no overscroll.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postScrollStep();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap into ruler coordinates, e.g. scrollX 112, width 400, x 300,
                // spacing 56: (112 + 300 − 200) / 56 ≈ 3.79, which rounds to 4.
                int index = Math.round((getScrollX() + e.getX() - getWidth() / 2f) / intervalDis);
                // The snap is still running at ACTION_UP, so onTouchEvent does not settle;
                // scrollStep settles and reports once it ends.
                smoothScrollToIndex(Math.max(0, Math.min(items.size() - 1, index)));
                return true;
            }
        });
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setItems(List<String> items) {
        this.items = items;
        scroller.forceFinished(true);
        // An empty list gives max(0, min(sel, −1)) = 0.
        selectedIndex = Math.max(0, Math.min(selectedIndex, this.items.size() - 1));
        // Moves straight to the kept index without calling the listener.
        scrollTo((int) (selectedIndex * intervalDis), 0);
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the item at index under the centre line at once. Only onWheelItemChanged is called (when
     * the index differs); nothing is reported as selected.
     */
    public void selectIndex(int index) {
        scroller.forceFinished(true);
        flinging = false;
        selectPending = false;
        // With an empty list this scrolls to 0, and refreshCenter returns early.
        scrollTo((int) (Math.max(0, Math.min(items.size() - 1, index)) * intervalDis), 0);
        refreshCenter();
        invalidate();
    }

    private int maxScroll() {
        // The offset of the last item, e.g. 5 items × 56 = 224; 0 for zero or one item.
        return (int) (Math.max(0, items.size() - 1) * intervalDis);
    }

    private int clamp(float x) {
        return (int) Math.max(0, Math.min(maxScroll(), x));
    }

    private void refreshCenter() {
        if (items.isEmpty()) {
            return;
        }
        // The nearest item, e.g. scrollX 90 / 56 ≈ 1.61, which rounds to 2.
        int index = Math.max(0, Math.min(items.size() - 1, Math.round(getScrollX() / intervalDis)));
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onWheelItemChanged(this, index);
            }
        }
    }

    private void smoothScrollToIndex(int index) {
        scroller.forceFinished(true);
        flinging = false;
        int target = (int) (index * intervalDis);
        // A 300 ms move from the current offset to the item's offset.
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
        postScrollStep();
    }

    private void postScrollStep() {
        // Removing first keeps a single scrollStep chain running.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /** Comes to rest on the nearest item and reports it when a touch started the motion. */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        // Uses the same int cast as smoothScrollToIndex, so after a snap the offsets compare equal
        // and the second settle reports instead of snapping again.
        int target = (int) (selectedIndex * intervalDis);
        if (getScrollX() != target) {
            // The snap's end calls settle again, which then reports if a touch is pending.
            smoothScrollToIndex(selectedIndex);
        } else if (selectPending) {
            selectPending = false;
            if (listener != null) {
                listener.onWheelItemSelected(this, selectedIndex);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Settles only when the finger lifts with nothing moving; flings and snaps settle from
        // scrollStep instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /** Advances a running fling or move by one frame. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // False once the scroller was force-finished, so the chain stops without settling.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            // Clamping also covers startScroll targets, keeping the ruler within range.
            scrollTo(clamp(scroller.getCurrX()), 0);
            refreshCenter();
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                flinging = false;
                settle();
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = centerTextPaint.getFontMetrics();
        // Height is padding, 2.5 mark heights and the larger text's height, matching where onDraw
        // puts marks and text.
        int desired = (int) (getPaddingTop() + getPaddingBottom() + markHeight * 2.5f + fm.descent - fm.ascent);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = getWidth() / 2f;
        float top = getPaddingTop();
        float centerX = getScrollX() + half;
        // Draws only items within half the width each side, plus one extra; e.g. scrollX 0, width
        // 400, spacing 56 gives first 0 and last 4.
        int first = Math.max(0, (int) ((getScrollX() - half) / intervalDis) - 1);
        int last = Math.min(items.size() - 1, (int) ((getScrollX() + half) / intervalDis) + 1);
        Paint.FontMetrics fm = centerTextPaint.getFontMetrics();
        // Places the text's ascent two mark heights below the top.
        float textBaseline = top + markHeight * 2 - fm.ascent;
        for (int i = first; i <= last; i++) {
            // Content coordinates: the canvas is shifted by scrollX, so item i is centred when
            // scrollX is i × intervalDis.
            float x = half + i * intervalDis;
            boolean center = i == selectedIndex;
            // The centred item's mark is 1.5 times taller and uses the highlight paint.
            canvas.drawLine(x, top, x, top + (center ? markHeight * 1.5f : markHeight), center ? highlightPaint : markPaint);
            canvas.drawText(items.get(i), x, textBaseline, center ? centerTextPaint : textPaint);
        }
        // The centre line stays in the middle of the view while the ruler moves under it.
        canvas.drawLine(centerX, top, centerX, top + markHeight * 1.5f, highlightPaint);
        // The base line spans scrollX..scrollX + width so it always covers the visible width.
        canvas.drawLine(getScrollX(), top, getScrollX() + getWidth(), top, markPaint);
    }
}
