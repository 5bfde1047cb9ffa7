/*
 * Starts the app under Robolectric the way the launcher would. It resolves the launch intent from
 * the manifest, so the activity under test is whichever one is declared as the launcher. First it
 * seeds the client event's database with two active shows and one inactive show, and stores push
 * settings. It then checks the tab bar, taps the second tab, and verifies the stored selection and
 * the push tag. Last, it draws the window to a PNG.
 */
package com.obvavia.traveladventureshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.obvavia.traveladventureshow.models.Instance;
import com.obvavia.traveladventureshow.util.SeedPreferences;
import com.obvavia.traveladventureshow.util.UrbanAirshipUtils;
import com.obvavia.traveladventureshow.views.ButtonListView;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as Android starts it from the manifest. Writes the main screen to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startShowsATabPerActiveShowAndATapSelectsAndRegistersIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Confirms that the manifest's application class is the one under test.
		assertTrue(app instanceof EventApplication);
		SQLiteDatabase db = TestData.database(app);
		TestData.insert(db, "Instances", "Name", "London", "Active", 1);
		long manchester = TestData.insert(db, "Instances", "Name", "Manchester", "Active", 1);
		// An inactive show, which must get no tab; the count of 2 below depends on it.
		TestData.insert(db, "Instances", "Name", "Closed", "Active", 0);
		TestData.settings(app, "UrbanAirshipKey", "key", "UrbanAirshipSecret", "secret", "UrbanAirshipSender", "sender", "PushStatus", 1);
		SeedPreferences settings = SeedPreferences.getSettings(app, SeedPreferences.getSelectedSkin(app));
		// Push is set up again here, because the application's own call in onCreate ran before
		// these settings were written.
		UrbanAirshipUtils.setupUrbanAirship(app, settings);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs pending main-looper work so the tab bar's children exist before they are counted.
		shadowOf(Looper.getMainLooper()).idle();

		ButtonListView tabBar = (ButtonListView) activity.findViewById(R.id.tab_bar);
		assertEquals(2, tabBar.getChildCount());
		Button second = (Button) tabBar.getChildAt(1);
		// Tabs follow the provider's row order, so the second tab is the second active show
		// inserted.
		assertEquals("Manchester", second.getText().toString());
		second.performClick();
		// The id is stored as an int and read back as a long; the two match for ids in int range.
		assertEquals(manchester, Instance.getSelectedInstanceId(settings));
		// Expected tag form is InstanceId_<id>, for example InstanceId_2 when Manchester got row
		// id 2.
		assertTrue(UAirship.shared().getPushManager().getTags().contains("InstanceId_" + manchester));

		View screen = activity.getWindow().getDecorView();
		// The decor view has a size only because setup() laid the window out; NATIVE graphics mode
		// lets draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the directory the tests run in.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
