/*
 * Plain holder for app, system, network and carrier details. Its public fields are set directly,
 * and its only logic is a toString that prints every field.
 */
package com.evsaria.newretail.js.jsbean;

public class DeviceInfo {

	public String appVersion;
	public String versionCode;
	public String system;
	public String systemVersion;
	public String deviceName;
	public int networkStatus;
	public int carrier;
	public String carrierName;
	public String deviceId;
	public String imei;
	public String imsi;
	public int htmlVersion;

	@Override
	public String toString() {
		// Prints the imei and imsi values as they are, so anything that logs this string carries
		// them.
		return "DeviceInfo{" +
				"appVersion='" + appVersion + '\'' +
				", versionCode='" + versionCode + '\'' +
				", system='" + system + '\'' +
				", systemVersion='" + systemVersion + '\'' +
				", deviceName='" + deviceName + '\'' +
				", networkStatus=" + networkStatus +
				", carrier=" + carrier +
				", carrierName='" + carrierName + '\'' +
				", deviceId='" + deviceId + '\'' +
				", imei='" + imei + '\'' +
				", imsi='" + imsi + '\'' +
				", htmlVersion='" + htmlVersion + '\'' +
				'}';
	}
}
