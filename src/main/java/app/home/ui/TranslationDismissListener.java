/*
 * Marks the translation prompt as shown, then reruns showPendingMessage so the next prompt in its
 * order takes the message area instead of leaving it empty.
 */
package app.home.ui;

import android.view.View;

import common.util.CurveHelper;

/**
 *
 * Click listener for translation negative button
 */
public class TranslationDismissListener implements View.OnClickListener {

	public final MessagePromptManager manager;

	public TranslationDismissListener(MessagePromptManager msgManager) {
		manager = msgManager;
	}

	@Override
	public void onClick(View view) {
		CurveHelper.putBoolean(manager.preferences.sharedPreferences, "IS_TRANSLATION_SHOWN", true);
		manager.showPendingMessage();
	}
}
