package com.obvavia.traveladventureshow.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvavia.traveladventureshow.R;
import com.obvavia.traveladventureshow.adapters.TabBarCursorAdapter;
import com.obvavia.traveladventureshow.models.Instance;
import com.obvavia.traveladventureshow.util.LogUtils;
import com.obvavia.traveladventureshow.util.SeedPreferences;
import com.obvavia.traveladventureshow.util.UrbanAirshipUtils;
import com.obvavia.traveladventureshow.views.ButtonListView;

/**
 * The launcher screen: a tab bar with one tab per active show (instance) of the event. Tapping a
 * tab makes that show the selected one and registers its push tag.
 */
public class MainActivity extends BaseFragmentActivity {
	private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

	private SeedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		String skin = SeedPreferences.getSelectedSkin(this);
		mSettings = SeedPreferences.getSettings(this, skin);

		Cursor instances = getContentResolver().query(
				Uri.parse("content://com.obvavia.traveladventureshow/" + getString(R.string.instances_path)),
				null, null, null, null);
		ButtonListView tabBar = findViewById(R.id.tab_bar);
		tabBar.setTextColor(getResources().getColor(R.color.tab_text));
		tabBar.setAdapter(new TabBarCursorAdapter(this, instances));
		tabBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SeedPreferences.Editor editor = mSettings.edit();
				editor.putInt(Instance.PREF_SELECTED_INSTANCE_ID, (int) id);
				editor.commit();
				try {
					UrbanAirshipUtils.registerCurrentInstance(mSettings);
				} catch (Exception ex) {
					LogUtils.LOGW(TAG, ex.getMessage());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A screen opened from a link carries the link as its data.
		UrbanAirshipUtils.checkUrbanAirship(mSettings, getIntent().getData() != null, skin, this);
	}
}
