/*
 * Clears the pending feedback state, starts the feedback email through AppUtils with the manager's
 * application context, then fades the message out.
 */
package app.home.ui;

import android.view.View;

import app.billing.AppUtils;

/**
 * 
 * Listener for send button in feedback
 */
public class FeedbackSendListener implements View.OnClickListener {

	public final MessagePromptManager manager;

	public FeedbackSendListener(MessagePromptManager manager) {
		this.manager = manager;

	}
	@Override
	public void onClick(View view) {
		manager.feedbackPending = false;
		AppUtils.sendFeedbackEmail(manager.context);
		manager.hideMessage();
	}
}
