/*
 * Clears feedbackPending so later showPendingMessage calls no longer stop early, then fades the
 * message area out.
 */
package app.home.ui;

import android.view.View;

/**
 *
 * Listener for cancel button in feedback
 */
public class FeedbackCancelListener implements View.OnClickListener {

	public final MessagePromptManager manager;

	public FeedbackCancelListener(MessagePromptManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View view) {
		manager.feedbackPending = false;
		manager.hideMessage();
	}
}
