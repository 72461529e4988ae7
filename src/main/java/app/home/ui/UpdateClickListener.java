/*
 * Opens the store page of the package checked by the update prompt and fades the message out.
 * updateRequested lives only in memory, so the prompt is skipped only for this manager's lifetime.
 */
package app.home.ui;

import android.view.View;

/**
 *
 * Click listener for positive button for update available dialog
 */
public class UpdateClickListener implements View.OnClickListener {

	public final MessagePromptManager manager;

	public UpdateClickListener(MessagePromptManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View view) {
		manager.updateRequested = true;
		app.billing.AppUtils.openPlayStore("com.perfectapps.muviz", manager.context);

		manager.hideMessage();
	}
}
