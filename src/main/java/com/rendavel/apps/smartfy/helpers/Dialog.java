/*
 * Shows and hides a modal, non-cancelable, indeterminate progress dialog with a please-wait title.
 * The dialog is held in a static field, so any caller can hide it later.
 */
package com.rendavel.apps.smartfy.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.rendavel.apps.smartfy.R;

public class Dialog {	
	static ProgressDialog waitDialog = null;
	
	public static void ShowSavingDialog(Context context) {
		ShowProgressDialog(context, R.string.dialog_saving_message);
	}

	public static void ShowProgressDialog(Context context, Integer message) {
		waitDialog = ProgressDialog.show(
				context,
				context.getString(R.string.dialog_please_wait_title),
				context.getString(message), 
				true, 
				false
			);				
	}
	
	/**
	 * Does nothing when no dialog is tracked; only the dialog shown most recently is dismissed.
	 */
	public static void HideProgressDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

}
