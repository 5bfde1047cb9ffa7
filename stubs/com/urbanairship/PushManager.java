/*
 * Stand-in for the Urban Airship SDK's push manager: it keeps what it was last told, in place of
 * the device's registration with the service.
 */
package com.urbanairship;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
	private boolean mUserNotificationsEnabled;
	private Set<String> mTags = new HashSet<String>();

	public void setUserNotificationsEnabled(boolean enabled) {
		mUserNotificationsEnabled = enabled;
	}

	public boolean getUserNotificationsEnabled() {
		return mUserNotificationsEnabled;
	}

	public void setTags(Set<String> tags) {
		mTags = new HashSet<String>(tags);
	}

	public Set<String> getTags() {
		return mTags;
	}
}
