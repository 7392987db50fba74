/*
 * A flow layout: onMeasure and onLayout make the same left-to-right walk over visible children,
 * wrapping when a child would pass the inner width, one to size the group and one to place the
 * children, so both loops must keep the same wrap rule. Gaps between items and between lines come
 * from the horizontalSpacing and verticalSpacing attributes, defaulting to 0.
 */
package com.valrivio.karaoke;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when one does not fit.
 */
public class PredicateLayout extends ViewGroup {
	private int horizontalSpacing;
	private int verticalSpacing;

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PredicateLayout);
		horizontalSpacing = a.getDimensionPixelSize(
				R.styleable.PredicateLayout_horizontalSpacing, 0);
		verticalSpacing = a.getDimensionPixelSize(R.styleable.PredicateLayout_verticalSpacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no edge to wrap at, so every child stays on one line.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			child.measure(MeasureSpec.makeMeasureSpec(width, bounded ? MeasureSpec.AT_MOST
					: MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			// x > 0 stops a child wider than the line from wrapping onto an empty line; it gets a
			// line of its own. With width 100, spacing 10 and children 60 and 50, x is 70 after
			// the first, 70 + 50 > 100, so the second starts a new line.
			if (bounded && x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + horizontalSpacing;
			// x already includes trailing spacing, which is taken off to get the line's real right
			// edge.
			widest = Math.max(widest, x - horizontalSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Height is the top of the last line plus its tallest child; resolveSize limits both
		// values by the parent's specs.
		setMeasuredDimension(
				resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wraps against the final bounds with the same rule as the bounded case of onMeasure.
		int width = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			// Padding is added only here, because x and y are offsets inside the padded area.
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + child.getMeasuredWidth(),
					getPaddingTop() + y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + horizontalSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
