package com.elneto.app.utiles;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogUtils {

	/**
	 * Shows a modal dialog holding only a spinner and returns it; the caller closes it when its
	 * work ends.
	 */
	public static Dialog showLoading(Activity activity) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(activity));
		dialog.show();
		return dialog;
	}
}
