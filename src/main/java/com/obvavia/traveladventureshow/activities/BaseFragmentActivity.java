package com.obvavia.traveladventureshow.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities, on the support library so that they can show its dialog
 * fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
}
