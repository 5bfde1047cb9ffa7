/*
 * Stand-in for the Urban Airship SDK, which no registry here serves and whose service can't be
 * reached: the one airship instance, started by takeOff. Nothing is sent anywhere.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {
	private static UAirship sShared;

	private final PushManager mPushManager = new PushManager();

	public static boolean isFlying() {
		return sShared != null;
	}

	/**
	 * Starts the instance. Once it is flying, later calls leave it as it is.
	 */
	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		if (sShared == null) {
			sShared = new UAirship();
		}
	}

	/**
	 * The instance, or null until takeOff.
	 */
	public static UAirship shared() {
		return sShared;
	}

	public PushManager getPushManager() {
		return mPushManager;
	}
}
