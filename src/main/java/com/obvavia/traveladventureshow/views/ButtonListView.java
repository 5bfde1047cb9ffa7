/*
 * Shows a cursor adapter's rows as one horizontal row of equal-width Buttons, labelled from each
 * row's Name column, with one button selected at a time. Setting the adapter requests a layout.
 * onLayout builds the buttons through obtainView when the child count differs from the adapter
 * count. A button click updates the selection and notifies the listener.
 */
package com.obvavia.traveladventureshow.views;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.obvavia.traveladventureshow.adapters.TabBarCursorAdapter;

@SuppressWarnings("unused")
public class ButtonListView extends AdapterView<TabBarCursorAdapter> {
	private TabBarCursorAdapter mAdapter;
	/**
	 * Index of the selected child. setSelection only stores it, and it is applied to a button's
	 * selected state only when the children are rebuilt in onLayout.
	 */
	private int mPosition = 0;
	private OnItemSelectedListener mListener;
	private int mTextColor;

	public ButtonListView(Context context) {
		super(context);
	}

	public ButtonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public TabBarCursorAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mPosition);
	}

	@Override
	public void setAdapter(TabBarCursorAdapter adapter) {
		this.mAdapter = adapter;
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		mPosition = position;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Set text color for buttons
	 *
	 * @param color - Color integer
	 */
	public void setTextColor(int color) {
		mTextColor = color;
	}

	View obtainView(int position) {
		// A null convertView means every button is newly inflated, and the adapter's view must be
		// a Button or the cast fails.
		Button child = (Button) mAdapter.getView(position, null, this);
		child.setTextColor(mTextColor);
		Cursor c = (Cursor) mAdapter.getItem(position);
		child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonListView parent = (ButtonListView) v.getParent();
				// Marks only the clicked child as selected, clears all the others, and reports the
				// child index as the position. mListener must be set before any click, because it
				// is called without a null check.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);

					if (child.equals(v)) {
						child.setSelected(true);
						mPosition = i;
						mListener.onItemSelected(parent, v, i, parent.getItemIdAtPosition(i));
					} else {
						child.setSelected(false);
					}
				}
			}
		});

		child.setText(c.getString(c.getColumnIndex("Name")));
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (mAdapter != null) {
			// Children are rebuilt only when their count differs from the adapter's, so a new
			// adapter with the same number of rows keeps the old buttons.
			if (getChildCount() != mAdapter.getCount()) {
				removeAllViewsInLayout();

				int viewWidth = this.getWidth();
				int viewHeight = this.getHeight();

				int count = mAdapter.getCount();
				// Integer division splits the width evenly. For example, 302 px across 4 buttons
				// gives 75 px each, at x 0, 75, 150 and 225, leaving the last 2 px empty.
				int width = viewWidth / count;

				for (int i = 0; i < count; i++) {
					View child = obtainView(i);
					if (mPosition == i) {
						child.setSelected(true);
					}
					child.layout(width * i, 0, width * i + width, viewHeight);
					addViewInLayout(child, i, null, true);
				}
				invalidate();
			}
		}
	}
}
