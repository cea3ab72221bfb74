/*
 * Keeps a private LinearLayout of row views built from the adapter around the current item, and
 * draws it shifted so the current row sits in the middle band, moved by scrollingOffset pixels.
 * Touch moves, fling frames and tap or settle turns all go through doScroll. It adds to the
 * offset, moves currentItem through setCurrentItem once the offset passes half a row, and takes
 * whole rows back out of the offset. A Scroller stepped by the scrollStep runnable drives flings
 * and turns, and justify turns the leftover offset back to zero. Changes of adapter data, cyclic
 * mode, row count or current item mark the rows stale for rebuilding.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker over a WheelViewAdapter. The current item sits in the middle band; a drag
 * or fling turns the wheel and it settles on the nearest item, a tap on another row turns to that
 * row. Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

	/**
	 * Length in milliseconds of tap turns and settling turns.
	 */
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;

	private final LinearLayout itemsLayout;
	/**
	 * Adapter index of the first row in itemsLayout; it can be negative or past the end, and such
	 * rows hold empty items on a wheel that is not cyclic.
	 */
	private int firstItem;
	/**
	 * Set by every change that alters which rows should show; onDraw rebuilds the rows while it is
	 * true.
	 */
	private boolean itemsInvalid = true;
	/**
	 * Mean row height from the last measure; 0 until then, and touches are ignored while it is 0.
	 */
	private int itemHeight = 0;
	/** Pixels the items are moved down from their rest position. */
	private int scrollingOffset = 0;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * Scroller y at the previous frame; each frame applies the difference from it.
	 */
	private int lastScrollY;
	/**
	 * True once any move in the gesture changed y, which separates a drag from a tap at lift.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Only a fling is cut off at the overscroll limit; turns from startScroll are not.
	 */
	private boolean flinging;
	private float lastTouchedY;

	private final Paint linePaint = new Paint();
	private final GradientDrawable topShadow;
	private final GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/**
	 * Row sizes can change with the data, so the rows are marked stale and the view re-measured.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemsInvalid = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		visibleItems = a.getInt(R.styleable.WheelView_wheel_visibleItems, visibleItems);
		isCyclic = a.getBoolean(R.styleable.WheelView_wheel_cyclic, isCyclic);
		int lineColor = a.getColor(R.styleable.WheelView_wheel_lineColor, Color.rgb(208, 208, 208));
		a.recycle();

		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// Each shade runs from nearly opaque white at the outer edge to transparent toward the
		// middle band.
		int[] shade = new int[] { 0xEEFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shade);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shade);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Accepting the down lets the detector follow the gesture and report a fling at
				// its end.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				flinging = true;
				// The scroller starts at 0 with the range open both ways; scrollStep applies
				// lastScrollY minus currY, so the negated velocity makes the items follow the
				// finger's direction.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				postScrollStep();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter is detached so its changes no longer rebuild this wheel; currentItem is
		// kept across the swap.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		dataObserver.onChanged();
	}

	public void setCyclic(boolean isCyclic) {
		// The wheel's size does not depend on this flag, so only a redraw is requested.
		this.isCyclic = isCyclic;
		itemsInvalid = true;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		itemsInvalid = true;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item without animation and reports the change to the changing listeners. Does
	 * nothing while there is no adapter or it is empty; an index out of range wraps on a cyclic
	 * wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into 0..count-1: with 10 items, -3 gives 7 and 23 gives 3.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			// Resets the offset; doScroll saves and restores its own offset around this call.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			itemsInvalid = true;
			// Iterates over a copy, so a listener that adds listeners during the call does not
			// break the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Every index counts as valid on a non-empty cyclic wheel, since rebuildItems wraps it.
	 */
	private boolean isValidItemIndex(int index) {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0
				&& (isCyclic || (index >= 0 && index < viewAdapter.getItemsCount()));
	}

	/** Fills itemsLayout with the rows around the current item, reusing the previous row views. */
	private void rebuildItems() {
		// Old rows are handed back in order as convert views, so the adapter can reuse them.
		List<View> cached = new ArrayList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			cached.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		// Rows reach two beyond half the visible count on each side: with visibleItems 5, half is
		// 4, so 9 rows run from currentItem - 4 to currentItem + 4.
		int half = visibleItems / 2 + 2;
		firstItem = currentItem - half;
		int count = viewAdapter.getItemsCount();
		for (int i = firstItem; i <= currentItem + half; i++) {
			View convert = cached.isEmpty() ? null : cached.remove(0);
			View item;
			if (isValidItemIndex(i)) {
				// The index is wrapped for cyclic wheels; invalid rows still get an empty item, so
				// the row count and the height division stay fixed.
				item = viewAdapter.getItem(((i % count) + count) % count, convert, itemsLayout);
			} else {
				item = viewAdapter.getEmptyItem(convert, itemsLayout);
			}
			itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemsInvalid = false;
	}

	private void measureItems(int widthSpec) {
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int rows = itemsLayout.getChildCount();
		// Height of the whole layout divided by the row count: 9 rows over 360px give 40.
		itemHeight = rows > 0 ? itemsLayout.getMeasuredHeight() / rows : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without items the wheel falls back to the default View size.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		rebuildItems();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			// Without an exact width the rows are first measured at their natural width, then
			// measured again below at the width chosen.
			measureItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
			}
		}
		measureItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		// visibleItems rows tall, so 5 rows of 40px ask for 200px.
		int height = resolveSize(Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight()), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// A width change since the last measure would leave the rows laid out at a stale width.
		if (itemsInvalid || itemsLayout.getMeasuredWidth() != getWidth()) {
			rebuildItems();
			measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
		}
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());

		int center = getHeight() / 2;
		canvas.save();
		// Places the current row's centre on the view centre: height 200, itemHeight 40 and
		// currentItem - firstItem = 4 give -80 plus the offset, so that row spans y 80 to 120.
		canvas.translate(0, center - itemHeight / 2f - (currentItem - firstItem) * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		// The shades cover everything above and below the middle band, and the two lines mark its
		// edges.
		int shadowHeight = Math.max(0, center - itemHeight / 2);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still consumes the event, so a wheel that cannot turn does not pass touches on.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchedY = event.getY();
				// A forced finish also stops the scrollStep chain without a settle, so the wheel
				// holds under the finger.
				scroller.forceFinished(true);
				isScrollingPerformed = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (getParent() != null) {
					// A drag on the wheel is not handed to a scrolling parent.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// A downward finger move gives a positive distance and moves the items down.
				int distance = (int) (event.getY() - lastTouchedY);
				if (distance != 0) {
					isScrollingPerformed = true;
					doScroll(distance);
					lastTouchedY = event.getY();
				}
				break;
			default:
				break;
		}
		// True only on a lift that the detector took as a fling which left the scroller running;
		// such a lift skips the settle, which scrollStep runs when the fling ends.
		boolean flung = gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && !scroller.isFinished();
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (!isScrollingPerformed && event.getAction() == MotionEvent.ACTION_UP) {
				// A tap on another row turns the wheel to it.
				int fromCenter = (int) event.getY() - getHeight() / 2;
				// Rounds the distance from the centre to whole rows, half away from zero: with
				// itemHeight 40 and height 200, y 170 gives (70 + 20) / 40 = 2, and y 110 gives 0.
				int rows = (fromCenter + (fromCenter > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				if (rows != 0 && isValidItemIndex(currentItem + rows)) {
					// Adding the offset also removes the current leftover, so the target row lands
					// exactly in the band.
					startScroll(rows * itemHeight + scrollingOffset);
				} else {
					justify();
				}
			} else if (!flung) {
				justify();
			}
		}
		return true;
	}

	/**
	 * A positive distance moves the items up, because scrollStep applies the negated scroller
	 * motion.
	 */
	private void startScroll(int distance) {
		scroller.forceFinished(true);
		flinging = false;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		postScrollStep();
	}

	private void postScrollStep() {
		// Drops any step already posted, so a single chain of frames runs.
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	/** Turns back to the rest position of the current item. */
	private void justify() {
		if (scrollingOffset != 0) {
			// Scrolling by the offset moves the items back by that amount: an offset of 15 is
			// undone by 15px of upward motion.
			startScroll(scrollingOffset);
		}
	}

	/** Advances a running fling or turn by one frame. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Nothing runs once the scroller is finished, including after a touch down forced it.
			if (!scroller.computeScrollOffset()) {
				return;
			}
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (flinging && Math.abs(scrollingOffset) >= maxOverScroll()) {
				// A fling past either end of a wheel that is not cyclic stops there.
				scroller.forceFinished(true);
			}
			// When motion ends, any partial row is turned back into the band.
			if (scroller.isFinished()) {
				flinging = false;
				justify();
			} else {
				postOnAnimation(this);
			}
		}
	};

	/**
	 * Moves the items by delta pixels (down when positive); the current item follows the row
	 * nearest the middle band.
	 */
	private void doScroll(int delta) {
		// count is whole rows passed, truncated toward zero, pos the item now nearest the band,
		// and fixPos the remainder, counted as one more row past half. With itemHeight 40,
		// currentItem 5 and offset 0 plus delta 65: count 1, pos 4, fixPos 25, so pos 3, count 2
		// and the offset becomes 65 - 80 = -15.
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();
		int fixPos = scrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		if (isCyclic) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			pos = ((pos % itemCount) + itemCount) % itemCount;
		} else {
			// At the ends the item sticks to the first or last index and the excess stays in the
			// offset: with currentItem 1 and offset 100, count becomes 1, leaving 60 before the
			// clamp.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = currentItem - itemCount + 1;
				pos = itemCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}
		// Saved because setCurrentItem zeroes scrollingOffset.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			// Several rows crossed in one call are reported as a single change from the old item
			// to the new one.
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		if (!isCyclic) {
			// Past either end the items move at most half the view height.
			scrollingOffset = Math.max(-maxOverScroll(), Math.min(maxOverScroll(), scrollingOffset));
		}
		invalidate();
	}

	private int maxOverScroll() {
		// At least one row height, otherwise half the view: height 200 with 40px rows allows
		// 100px.
		return Math.max(itemHeight, getHeight() / 2);
	}
}
