/*
 * Stand-in for the Urban Airship SDK, which no registry here serves: the settings that
 * UrbanAirshipUtils hands to UAirship.takeOff.
 */
package com.urbanairship;

public class AirshipConfigOptions {
	public String gcmSender;
	public boolean inProduction;
	public String productionAppKey;
	public String productionAppSecret;
	public boolean analyticsEnabled;
}
