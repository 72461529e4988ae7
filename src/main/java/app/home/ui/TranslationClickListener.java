/*
 * Marks the translation prompt as shown, opens its URL in a viewing activity and fades the message
 * out.
 */
package app.home.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import common.util.CurveHelper;

/**
 *
 * Click listener for translation link
 */
public class TranslationClickListener implements View.OnClickListener {

	public final MessagePromptManager manager;
	public final String url;

	public TranslationClickListener(MessagePromptManager manager, String url) {
		this.manager = manager;
		this.url = url;

	}

	@Override
	public void onClick(View view) {
		CurveHelper.putBoolean(manager.preferences.sharedPreferences, "IS_TRANSLATION_SHOWN", true);
		Context context = manager.context;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The manager holds an application context, which has no task of its own, so starting an
		// activity from it needs the new task flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		manager.hideMessage();
	}
}
