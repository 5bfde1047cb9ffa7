/*
 * Tests CheckBoxListItemView rows in two modes, each state shown by an image told apart by a
 * sampled pixel. In checkbox mode, a boolean initial state toggles on click and tells the delegate
 * the row ID. In radio mode, an int initial state goes from RADIO_STATE_INT to ON and then
 * alternates with OFF. The radio test also checks the grey touch highlight against the row's
 * laid-out bounds.
 */
package com.obvavia.traveladventureshow.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obvavia.traveladventureshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rows inflated from the app's row layout. Each state's image is told by its colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckBoxListItemViewTest {
	/**
	 * Expected pixel at (12, 12) for each state. RADIO_ALL is the image for RADIO_STATE_INT.
	 */
	private static final int CHECK_ON = Color.rgb(46, 160, 67);
	private static final int CHECK_OFF = Color.rgb(190, 190, 190);
	private static final int RADIO_ON = Color.rgb(30, 90, 200);
	private static final int RADIO_OFF = Color.rgb(120, 120, 120);
	private static final int RADIO_ALL = Color.rgb(240, 150, 30);

	/**
	 * The delegate's calls: the row's id, and the radio state the row had then.
	 */
	private final int[] mTold = new int[2];
	/**
	 * getRadioState() is read inside the callback, so mTold[1] holds the state after the click
	 * changed it.
	 */
	private final CheckBoxListItemView.OnCheckboxListener mDelegate = new CheckBoxListItemView.OnCheckboxListener() {
		@Override
		public void checkboxClicked(CheckBoxListItemView view, Integer databaseId) {
			mTold[0] = databaseId;
			mTold[1] = view.getRadioState();
		}
	};

	private static CheckBoxListItemView row() {
		return (CheckBoxListItemView) LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.checkbox_list_item, null);
	}

	private static int imageColour(CheckBoxListItemView row) {
		ImageView image = (ImageView) row.findViewById(R.id.checkbox_image);
		// Reading real pixels relies on the native graphics mode and on the image being a
		// BitmapDrawable.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(12, 12);
	}

	private static int background(CheckBoxListItemView row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	private static void touch(CheckBoxListItemView row, int action, float x) {
		// The y value of 5 is inside the 40-pixel-high row. Down and event times are 0 because
		// only the action and position matter.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
	}

	@Test
	public void checkboxRowTogglesOnClickAndTellsTheDelegate() {
		CheckBoxListItemView row = row();
		// Arguments: delegate, row ID 7, skin name, unchecked, label, and true, which keeps the
		// divider visible. False hides it, as the second row shows.
		row.initialize(mDelegate, 7, "skin", false, "Offers", true);
		assertEquals("Offers", row.getLabel());
		assertEquals(CHECK_OFF, imageColour(row));
		assertEquals(View.VISIBLE, row.findViewById(R.id.divide_line).getVisibility());
		row.performClick();
		assertTrue(row.isChecked());
		assertEquals(CHECK_ON, imageColour(row));
		assertEquals(7, mTold[0]);

		CheckBoxListItemView plain = row();
		plain.initialize(mDelegate, 8, "skin", true, "News", false);
		assertEquals(CHECK_ON, imageColour(plain));
		assertEquals(View.GONE, plain.findViewById(R.id.divide_line).getVisibility());
	}

	@Test
	public void radioRowAlternatesAndHighlightsWhileTouched() {
		CheckBoxListItemView row = row();
		// Passing an int state in the fourth place makes this a radio row starting in
		// RADIO_STATE_INT.
		row.initialize(mDelegate, 3, "skin", CheckBoxListItemView.RADIO_STATE_INT, "All", false);
		assertEquals(RADIO_ALL, imageColour(row));
		row.performClick();
		assertArrayEquals(new int[]{3, CheckBoxListItemView.RADIO_STATE_ON}, mTold);
		assertEquals(RADIO_ON, imageColour(row));
		row.performClick();
		assertEquals(CheckBoxListItemView.RADIO_STATE_OFF, mTold[1]);
		assertEquals(RADIO_OFF, imageColour(row));

		// Laying out the row gives it 200 by 40 bounds, so the touch positions fall inside or
		// outside it.
		row.layout(0, 0, 200, 40);
		touch(row, MotionEvent.ACTION_DOWN, 5);
		touch(row, MotionEvent.ACTION_MOVE, 10);
		assertEquals(Color.LTGRAY, background(row));
		// A move to x = 500 leaves the 200-pixel width, which clears the highlight.
		touch(row, MotionEvent.ACTION_MOVE, 500);
		assertEquals(Color.WHITE, background(row));
		touch(row, MotionEvent.ACTION_DOWN, 5);
		touch(row, MotionEvent.ACTION_UP, 5);
		// A down followed by an up also ends white.
		assertEquals(Color.WHITE, background(row));
	}
}
