package com.obvavia.traveladventureshow.util;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.obvavia.traveladventureshow.util.base.BaseSeedCalendarWrapper;

public class SeedCalendarWrapper extends BaseSeedCalendarWrapper {

	public SeedCalendarWrapper(Context context) {
		super(context);
	}

	/**
	 * Opens the calendar's new event screen filled in with the event, for the user to save. This
	 * needs no calendar permission.
	 */
	@Override
	public void addEvent(long startTime, long endTime, String title, String description, String location) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, description)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		mContext.startActivity(intent);
	}
}
