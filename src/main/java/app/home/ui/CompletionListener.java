package app.home.ui;

import app.billing.AppUtils;

import c.c.b.c.a.i.a_2;
import c.c.b.c.a.i.r;

/**
 * Task callback: sends action 3 with no data, then refreshes the fragment that owns this listener.
 */
public class CompletionListener implements a_2<Void> {
    public final EqualizerFragment.RequestListener.ResultListener owner;

    public CompletionListener(EqualizerFragment.RequestListener.ResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void a(r<Void> task) {
        AppUtils.sendActionWithData(this.owner.equalizerFragment.context, 3, false, null);
        this.owner.equalizerFragment.refresh();
    }
}
