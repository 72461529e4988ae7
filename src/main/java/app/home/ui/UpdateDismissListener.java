/*
 * Persists the update prompt's dismissal so showPendingMessage never offers it again, then reruns
 * that method so the next message in order takes its place.
 */
package app.home.ui;

import android.view.View;

import common.util.CurveHelper;

/**
 *
 * Click listener for negative button for update available dialog
 */
public class UpdateDismissListener implements View.OnClickListener {

	public final MessagePromptManager manager;

	public UpdateDismissListener(MessagePromptManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View view) {
		CurveHelper.putBoolean(manager.preferences.sharedPreferences, "IS_UPDATE_NAVBAR_SHOWN", true);
		manager.showPendingMessage();
	}
}
