package app.listeners;

import android.content.IntentSender;

import com.pelmetec.muvizedge.activity.HomeActivity;

/**
 * Handles an update info result. When both checks pass, it starts an update flow from the home
 * activity and registers an install state listener.
 */
public class AppUpdateListener implements c.c.b.c.a.i.c_2 {
    public final c.c.b.c.a.a.b_2 updateManager;
    public final HomeActivity homeActivity;

    public AppUpdateListener(HomeActivity homeActivity, c.c.b.c.a.a.b_2 updateManager) {
        this.homeActivity = homeActivity;
        this.updateManager = updateManager;
    }

    @Override
    public void a(
            Object result) {

        c.c.b.c.a.a.a_2 info
                = (c.c.b.c.a.a.a_2) result;

        if (info.o() == 2 && info.j(c.c.b.c.a.a.c_2.c(0)) != null) {
            try {
                // If the intent cannot be sent, the exception is dropped and no listener is
                // registered.
                updateManager.d(
                        info,

                        0,
                        homeActivity,
                        3);

                updateManager.c(new FlexibleUpdateListener(this));
            } catch (IntentSender.SendIntentException e) {

            }
        }
    }


}
