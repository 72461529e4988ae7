/*
 * Reacts to update info from the Play update manager. When an update is available and the flexible
 * type is allowed, it starts the flexible flow from the home activity and registers a
 * FlexibleUpdateListener. That listener reads updateManager back from this object to finish the
 * install.
 */
package app.listeners;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import com.pelmetec.muvizedge.activity.HomeActivity;

public class AppUpdateListener implements OnSuccessListener<AppUpdateInfo> {
    public final AppUpdateManager updateManager;
    public final HomeActivity homeActivity;

    public AppUpdateListener(HomeActivity homeActivity, AppUpdateManager updateManager) {
        this.homeActivity = homeActivity;
        this.updateManager = updateManager;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {

        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                // The request code 3 is what the home activity receives in its activity-result
                // callback for this flow.
                updateManager.startUpdateFlowForResult(
                        info,

                        AppUpdateType.FLEXIBLE,
                        homeActivity,
                        3);

                // The listener is registered only after the flow starts. If sending the intent
                // fails, the exception is swallowed and no listener is registered.
                updateManager.registerListener(new FlexibleUpdateListener(this));
            } catch (IntentSender.SendIntentException e) {

            }
        }
    }


}
