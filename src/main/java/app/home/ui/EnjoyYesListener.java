/*
 * Records a positive answer to the enjoy prompt by persisting both feedback flags first, then asks
 * the manager for the rating prompt; the boolean that call returns is ignored here.
 */
package app.home.ui;

import android.view.View;

import common.util.CurveHelper;

public class EnjoyYesListener implements View.OnClickListener {

	public final MessagePromptManager manager;

	public EnjoyYesListener(MessagePromptManager msgManager) {
		manager = msgManager;
	}

	@Override
	public void onClick(View view) {
		CurveHelper.putBoolean(manager.preferences.sharedPreferences, "IS_FEEDBACK_SHOWN", true);
		CurveHelper.putBoolean(manager.preferences.sharedPreferences, "FEEDBACK_STATUS", true);
		manager.showRatingPrompt();
	}
}
