package com.obtarex.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtarex.kankan.wheel.widget.adapters.WheelTextAdapter;

/**
 * Stand-in for the android-wheel widget's WheelView (not served by any registry). Shows the
 * current item between its neighbours; a vertical drag moves one item per item height dragged.
 */
public class WheelView extends View {
	private WheelTextAdapter adapter;
	private int currentItem;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
	}

	public void setViewAdapter(WheelTextAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The index is kept within the adapter's items.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// An out-of-range index is clamped to the nearest item (0 when there are no items); the
		// library's WheelView ignores such an index when it is not cyclic.
		currentItem = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	private float getItemHeight() {
		return paint.getFontSpacing() * 1.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()));
		}
		int w = (int) width + getPaddingLeft() + getPaddingRight() + (int) paint.getTextSize();
		// Three rows tall; the library's WheelView shows five items by default.
		int h = (int) (3 * getItemHeight()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
		for (int i = -1; i <= 1; i++) {
			CharSequence text = adapter.getItemText(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text.toString(), getWidth() / 2f, baseline + i * getItemHeight(), paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging up brings the next item into the middle.
			int steps = (int) ((lastY - event.getY()) / getItemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				lastY -= steps * getItemHeight();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
