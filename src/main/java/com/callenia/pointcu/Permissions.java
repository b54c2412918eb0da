/*
 * Holds runtime permission names for Bluetooth advertising, fine location and activity
 * recognition, each wrapped in a one-element array.
 */
package com.callenia.pointcu;

import android.Manifest;

public abstract class Permissions
{
	public static final String[] bluetoothAdvertisePermissions
			= {Manifest.permission.BLUETOOTH_ADVERTISE};

	public static final String[] fineLocationPermissions
			= {Manifest.permission.ACCESS_FINE_LOCATION};

	public static final String[] activityRecognitionPermissions
			= {Manifest.permission.ACTIVITY_RECOGNITION};
}
