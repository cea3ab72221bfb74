/*
 * Turns a vertical touch position into an index into the letter list and paints that list as a
 * column. onTouchEvent writes the chosen index and the touching flag, then invalidates; onDraw
 * reads both to tint the chosen letter and to shade the whole bar while a finger is down.
 * setSideIndex swaps the list and clears the choice, so the next touch is reported even if it
 * lands on the same index.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical letter index. The letters share the height equally, in the order given; touching or
 * sliding over one reports it to the listener once per change and highlights it until the finger
 * lifts. Starts with "A" to "Z" and "#".
 */
public class SideBar extends View {
    private List<String> letters = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
    /**
     * Index of the highlighted letter, or -1 for none; it is cleared on lift, so touching the same
     * letter in a new gesture reports it again.
     */
    private int choose = -1;
    private boolean touching;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Upper bound for the text size: 14sp in pixels, so letters stop growing once their slices are
     * tall enough.
     */
    private final float maxTextSize;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Replaces the letters shown, keeping their order.
     */
    public void setSideIndex(List<String> index) {
        letters = new ArrayList<String>(index);
        // A kept index could point past the end of a shorter list, and clearing it lets the next
        // touch report even an unchanged index.
        choose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawColor(0x22000000);
        }
        // With no letters the slice height would divide by zero, so only the touch shading is
        // drawn.
        if (letters.isEmpty()) {
            return;
        }
        float singleHeight = (float) getHeight() / letters.size();
        // Text fills 80% of a slice up to the cap; a 540px bar with 27 letters gives 20px slices
        // and 16px text, unless 14sp is smaller.
        paint.setTextSize(Math.min(singleHeight * 0.8f, maxTextSize));
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.rgb(0x42, 0xd5, 0x91) : Color.rgb(0x66, 0x66, 0x66));
            // Ascent is negative, so this centres the glyph box in slice i; with a 20px slice,
            // ascent -15 and descent 4 the baseline sits 15.5px below the slice top.
            float baseline = singleHeight * i + (singleHeight - fm.ascent - fm.descent) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // Scales y into a slice index and truncates toward zero: on a 540px bar with 27
                // letters, y = 100 gives 5, "F"; y a little above the top also gives 0, while y at
                // or below the bottom gives an index the next check rejects.
                int c = (int) (event.getY() / getHeight() * letters.size());
                // The listener hears only changes of slice; a touch outside every slice keeps the
                // previous choice.
                if (c != choose && c >= 0 && c < letters.size()) {
                    choose = c;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                choose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
