/*
 * Remembers one peripheral in an app-private SharedPreferences file as a name and UUID pair, with
 * static methods to save, load and clear it.
 */
package com.epson.pulsenseapi.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

public class PreferenceAccessor {

	private static final String PREFERENCE_NAME = "device_api_pref";

	private static final String KEY_PERIPHERAL_NAME = "PERIPHERAL_NAME";

	private static final String KEY_PERIPHERAL_UUID = "PERIPHERAL_UUID";

	private PreferenceAccessor() {

	}


	public static boolean setPeripheral(Context context, Peripheral peripheral) {

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(KEY_PERIPHERAL_NAME, peripheral.getName());
		editor.putString(KEY_PERIPHERAL_UUID, peripheral.getUuid());

		// commit writes synchronously and returns whether the values were stored.
		return editor.commit();
	}


	public static Peripheral getPeripheral(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String name = pref.getString(KEY_PERIPHERAL_NAME, null);
		String uuid = pref.getString(KEY_PERIPHERAL_UUID, null);
		Peripheral peripheral = null;

		// A peripheral is rebuilt only when both values are present; otherwise null is returned.
		if (name != null && uuid != null) {

			peripheral = Peripheral.create(name, uuid, 0, false);
		}

		return peripheral;
	}


	public static void deletePeripheral(Context context) {

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Putting null is the same as removing the key, so a later getPeripheral returns null.
		editor.putString(KEY_PERIPHERAL_NAME, null);
		editor.putString(KEY_PERIPHERAL_UUID, null);
		editor.commit();
	}
}
