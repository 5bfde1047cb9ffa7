package com.obvavia.traveladventureshow.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;

import com.obvavia.traveladventureshow.R;

/**
 * Gives ButtonListView one Button per row. The list view labels each button itself.
 */
public class TabBarCursorAdapter extends CursorAdapter {

	public TabBarCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Button button = new Button(context);
		// The selected tab shows another colour than the rest.
		button.setBackgroundResource(R.drawable.tab_background);
		return button;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// ButtonListView sets the text from the row's "Name" column.
	}
}
