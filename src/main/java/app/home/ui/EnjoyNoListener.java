/*
 * Handles the negative answer to the enjoy prompt. It records the prompt as answered with a
 * negative status, then replaces the message area with a feedback request whose buttons either
 * send or cancel. Setting feedbackPending makes showPendingMessage return early, so this request
 * stays on screen until one of those buttons clears it.
 */
package app.home.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.util.CurveHelper;

import com.ranjeets.edgeanime.R;

public class EnjoyNoListener implements View.OnClickListener {

	public final MessagePromptManager manager;
	public EnjoyNoListener(MessagePromptManager promptManager) {
		manager = promptManager;
	}
	@Override
	public void onClick(View view) {
		CurveHelper.putBoolean(manager.preferences.sharedPreferences, "IS_FEEDBACK_SHOWN", true);
		CurveHelper.putBoolean(manager.preferences.sharedPreferences, "FEEDBACK_STATUS", false);
		manager.feedbackPending = true;
		ViewGroup container = manager.prepareContainer();
		manager.activity.getLayoutInflater().inflate(R.layout.action_msg_layout,
				container, true);
		TextView msgView = container.findViewById(R.id.msg_view);
		TextView negBtn = container.findViewById(R.id.neg_btn_tv);
		TextView posBtn = container.findViewById(R.id.pos_btn_tv);
		msgView.setText(R.string.give_fb_msg);
		posBtn.setText(manager.context.getString(R.string.ok_sure_label) + " →");
		negBtn.setText(R.string.not_really_label);
		posBtn.setOnClickListener(new FeedbackSendListener(manager));
		negBtn.setOnClickListener(new FeedbackCancelListener(manager));
		manager.showMessage(6, container);
	}
}
