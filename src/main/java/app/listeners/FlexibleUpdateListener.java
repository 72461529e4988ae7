package app.listeners;

import com.google.android.play.core.install.InstallState;

/**
 * Watches the install state of an update and calls the owner's update manager at status 11.
 */
public class FlexibleUpdateListener implements c.c.b.c.a.d.b_2 {
    public final AppUpdateListener owner;

    public FlexibleUpdateListener(AppUpdateListener appUpdateListener) {
        this.owner = appUpdateListener;
    }

    @Override
    public void a(Object state) {
        int installStatus = ((InstallState) state).c();
        // 11: the update has been downloaded
        if (installStatus == 11) {
            // Goes through the owner, so it uses the same manager that started the flow.
            owner.updateManager.a();
        }
    }
}
