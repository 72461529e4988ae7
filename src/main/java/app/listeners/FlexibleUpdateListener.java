/*
 * Completes a flexible Play update once its download has finished, using the update manager held
 * by the owning AppUpdateListener. Every other install state is ignored.
 */
package app.listeners;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

public class FlexibleUpdateListener implements InstallStateUpdatedListener {
    public final AppUpdateListener owner;

    public FlexibleUpdateListener(AppUpdateListener appUpdateListener) {
        this.owner = appUpdateListener;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // 11: the update has been downloaded
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            // completeUpdate installs the downloaded update, and the app restarts as part of that.
            owner.updateManager.completeUpdate();
        }
    }
}
