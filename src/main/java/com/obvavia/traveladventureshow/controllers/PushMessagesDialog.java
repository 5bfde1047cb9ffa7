/*
 * Builds a dialog of checkbox rows, one for each row from the content provider's push topics URI.
 * The topic ids the user has checked are kept in a set that starts with the topics
 * UrbanAirshipUtils reports as registered. Each row calls checkboxClicked when toggled, and that
 * keeps the set in step with the boxes. The Save button hands the whole set to
 * UrbanAirshipUtils.registerTopics. pushTopicsExist lets a caller skip the dialog when there are
 * no topics.
 */
package com.obvavia.traveladventureshow.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obvavia.traveladventureshow.R;
import com.obvavia.traveladventureshow.activities.BaseFragmentActivity;
import com.obvavia.traveladventureshow.enums.DataType;
import com.obvavia.traveladventureshow.util.LogUtils;
import com.obvavia.traveladventureshow.util.SeedPreferences;
import com.obvavia.traveladventureshow.util.UrbanAirshipUtils;
import com.obvavia.traveladventureshow.views.CheckBoxListItemView;

import java.util.HashSet;
import java.util.Set;

/**
 * Lets the user choose the push topics to receive: one checkbox row per topic in the event's
 * database, checked for the topics already registered. Save registers the checked ones.
 */
public class PushMessagesDialog implements CheckBoxListItemView.OnCheckboxListener {
	private static final String TAG = LogUtils.makeLogTag(PushMessagesDialog.class);

	private final BaseFragmentActivity mActivity;
	private final SeedPreferences mSettings;
	private final String mSkin;
	private final Uri mTopicsUri;
	/**
	 * Ids to register on Save. It is seeded in show and then changed only by checkboxClicked. The
	 * set keeps its ids across calls to show.
	 */
	private final Set<Integer> mCheckedTopics = new HashSet<Integer>();

	/**
	 * @param dataType The data type the topics are for. All topics are shown whatever it is.
	 */
	public PushMessagesDialog(BaseFragmentActivity activity, DataType dataType,
			SeedPreferences settings, String skin) {
		mActivity = activity;
		mSettings = settings;
		mSkin = skin;
		// Built once from the push_topic_path string; both queries use it.
		mTopicsUri = Uri.parse("content://com.obvavia.traveladventureshow/"
				+ activity.getString(R.string.push_topic_path));
	}

	public boolean pushTopicsExist() {
		Cursor c = mActivity.getContentResolver().query(mTopicsUri, null, null, null, null);
		// A null cursor counts as no topics.
		if (c == null) return false;
		try {
			return c.getCount() > 0;
		} finally {
			// Closed in finally, so the cursor is released even if getCount throws.
			c.close();
		}
	}

	public void show() {
		LinearLayout list = new LinearLayout(mActivity);
		list.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(mActivity);

		Cursor c = mActivity.getContentResolver().query(mTopicsUri, null, null, null, null);
		// The null test sits in the loop condition, so a null cursor gives a dialog with no rows
		// rather than an exception.
		while (c != null && c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("_id"));
			// Registered ids go into the set, so pressing Save without touching a box keeps them
			// registered.
			boolean registered = UrbanAirshipUtils.isTopicRegistered(mSettings, id);
			if (registered) mCheckedTopics.add(id);

			// Inflated against the list without attaching it, so the row layout's params apply;
			// addView attaches it below.
			CheckBoxListItemView row = (CheckBoxListItemView) inflater.inflate(R.layout.checkbox_list_item, list, false);
			// This dialog is the row's listener, and the id given here is what checkboxClicked
			// receives back.
			row.initialize(this, id, mSkin, registered, c.getString(c.getColumnIndex("Name")), true);
			list.addView(row);
		}
		if (c != null) c.close();

		ScrollView scroller = new ScrollView(mActivity);
		scroller.addView(list);
		// There is no cancel button: closing the dialog any way other than Save leaves the
		// registrations as they were.
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.push_topics_title)
				.setView(scroller)
				.setPositiveButton(R.string.push_topics_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Registers exactly the checked set. For example, with {3, 5}
							// registered, unchecking 5 and checking 7 saves {3, 7}.
							UrbanAirshipUtils.registerTopics(mSettings, mCheckedTopics);
						} catch (Exception ex) {
							// A failure is only logged; the dialog closes as usual.
							LogUtils.LOGW(TAG, ex.getMessage());
						}
					}
				})
				.show();
	}

	@Override
	public void checkboxClicked(CheckBoxListItemView view, Integer databaseId) {
		// Reads the box's state after the click, so add and remove follow what it now shows rather
		// than toggling blindly.
		if (view.isChecked()) {
			mCheckedTopics.add(databaseId);
		} else {
			mCheckedTopics.remove(databaseId);
		}
	}
}
