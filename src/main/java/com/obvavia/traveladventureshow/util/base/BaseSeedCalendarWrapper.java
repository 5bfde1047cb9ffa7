package com.obvavia.traveladventureshow.util.base;

import android.content.Context;

/**
 * Base for adding events to the user's calendar. Subclasses implement addEvent with the context
 * kept here.
 */
public abstract class BaseSeedCalendarWrapper {

	protected Context mContext;

	protected BaseSeedCalendarWrapper(Context context) {
		mContext = context;
	}

	/**
	 * Adds a given event to the users calendar.
	 *
	 * @param startTime   The start time of the event.
	 * @param endTime     The end time of the event.
	 * @param title       The title of the event.
	 * @param description The description of text of the event.
	 * @param location    The location of the event.
	 */
	public abstract void addEvent(long startTime, long endTime, String title, String description, String location);

}
