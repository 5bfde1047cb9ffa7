/*
 * Tests ButtonListView with TabBarCursorAdapter, taken from the main layout. The bar should build
 * one Button per cursor row on layout, split the bar's width evenly, and apply the pending
 * selection and text colour. A tap should select only that button and report its position and row
 * ID to the listener. Selection and colour changes made later reach the buttons only after a
 * rebuild.
 */
package com.obvavia.traveladventureshow.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.obvavia.traveladventureshow.R;
import com.obvavia.traveladventureshow.adapters.TabBarCursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonListViewTest {

	private static MatrixCursor shows(int count) {
		MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "Name"});
		// Row IDs start at 11 so that the reported ID (11) differs from the position (0).
		for (int i = 0; i < count; i++) cursor.addRow(new Object[]{11 + i, "Show " + i});
		return cursor;
	}

	private static boolean[] selection(ButtonListView bar) {
		boolean[] selected = new boolean[bar.getChildCount()];
		for (int i = 0; i < selected.length; i++) selected[i] = bar.getChildAt(i).isSelected();
		return selected;
	}

	@Test
	public void buildsOneButtonPerRowAndATapSelectsOnlyIt() {
		Context context = RuntimeEnvironment.getApplication();
		// Inflating the real screen gives the bar with the attributes its layout sets.
		View screen = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		ButtonListView bar = (ButtonListView) screen.findViewById(R.id.tab_bar);
		TabBarCursorAdapter adapter = new TabBarCursorAdapter(context, shows(3));
		bar.setAdapter(adapter);
		bar.setSelection(2);
		bar.setTextColor(Color.RED);
		// Holds the position and ID from the last onItemSelected call.
		final long[] told = new long[2];
		bar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				told[0] = position;
				told[1] = id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Laying out 300 pixels wide over three rows gives each button 100.
		bar.layout(0, 0, 300, 50);

		assertEquals(3, bar.getChildCount());
		for (int i = 0; i < 3; i++) {
			Button button = (Button) bar.getChildAt(i);
			assertEquals("Show " + i, button.getText().toString());
			assertEquals(100, button.getWidth());
			assertEquals(Color.RED, button.getCurrentTextColor());
		}
		assertArrayEquals(new boolean[]{false, false, true}, selection(bar));
		bar.getChildAt(0).performClick();
		assertArrayEquals(new boolean[]{true, false, false}, selection(bar));
		// Tapping the first button reports position 0 and row ID 11.
		assertArrayEquals(new long[]{0, 11}, told);

		// Selection and colour reach the buttons only when they are built again.
		bar.setSelection(1);
		bar.setTextColor(Color.BLUE);
		// The new colour has not reached the existing buttons yet.
		assertEquals(Color.RED, ((Button) bar.getChildAt(0)).getCurrentTextColor());
		adapter.changeCursor(shows(2));
		// Two rows over 200 pixels rebuild the buttons with selection 1 and the blue colour.
		bar.layout(0, 0, 200, 50);
		assertArrayEquals(new boolean[]{false, true}, selection(bar));
		assertEquals(Color.BLUE, ((Button) bar.getChildAt(0)).getCurrentTextColor());
	}
}
