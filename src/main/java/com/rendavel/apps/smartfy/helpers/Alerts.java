/*
 * Shows a message as a short Toast on the given context.
 */
package com.rendavel.apps.smartfy.helpers;

import android.content.Context;
import android.widget.Toast;

public class Alerts {	
	public static void showMessage(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
