package app.home.ui;

import app.billing.AppUtils;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Task callback: sends action 3 with no data, then refreshes the prompt manager that owns this listener.
 */
public class CompletionListener implements OnCompleteListener<Void> {
    public final MessagePromptManager owner;

    public CompletionListener(MessagePromptManager owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<Void> task) {
        AppUtils.sendActionWithData(this.owner.context, 3, false, null);
        this.owner.showPendingMessage();
    }
}
