/*
 * Runs one process-wide controller that owns a NotificationHelper built on the application
 * context. start hands off to AppUtils.startVisualizerService. refresh posts the ongoing
 * notification again only when the SHOW_VIZ preference is on and AppUtils.hasRequiredPermissions
 * passes, so it never shows while the visualizer is off. NotificationHelper.build makes sure the
 * minimum-importance channel exists on Android O and later before it builds the notification for
 * that channel id.
 */
package app.billing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelmetec.muvizedge.activity.HomeActivity;
import com.ranjeets.edgeanime.R;

/**
 * Keeps AppService and its foreground notification (id 45, channel app_active_channel) going.
 */
public class ServiceController {

    public static class NotificationHelper {
        /**
         * Held so build can reach system services, resources and the home intent each time it is
         * called.
         */
        public final Context context;

        public NotificationHelper(Context context) {
            this.context = context;
        }

        /** The foreground notification; creates its channel first when it is missing. */
        public Notification build() {
            // The builder depends on the API level: from O it is bound to a channel, and before O
            // priority is set on the builder itself.
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created only when it is missing, so later builds reuse the one
                // already registered.
                if (manager.getNotificationChannel("app_active_channel") == null) {
                    NotificationChannel channel = new NotificationChannel("app_active_channel", "App Active",
                            NotificationManager.IMPORTANCE_MIN);
                    // No launcher badge for this ongoing status notification.
                    channel.setShowBadge(false);
                    manager.createNotificationChannel(channel);
                }
                builder = new Notification.Builder(context, "app_active_channel");
            } else {
                // Before O there are no channels, so the lowest priority is set here to keep the
                // notification as quiet as IMPORTANCE_MIN does on O and later.
                builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_MIN);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds, and
            // recent Android versions require a mutability flag.
            PendingIntent openHome = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // setOngoing keeps the user from swiping the notification away while the service runs.
            return builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentIntent(openHome)
                    .setOngoing(true)
                    .build();
        }
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ServiceController instance;

    public final Context context;
    public final NotificationHelper notificationHelper;

    private ServiceController(Context context) {
        this.context = context;
        notificationHelper = new NotificationHelper(context);
    }

    /**
     * synchronized so two threads calling at once cannot create two controllers.
     */
    public static synchronized ServiceController getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived controller from holding an Activity,
            // and only the first caller's context is ever used.
            instance = new ServiceController(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts AppService in the foreground while the visualizer is on. */
    public void start() {
        AppUtils.startVisualizerService(context);
    }

    /** Posts the notification again while the visualizer is on, e.g. after the display modes changed. */
    public void refresh() {
        // Both checks must pass; otherwise the call does nothing and the current notification
        // stays as it was.
        if (context.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE).getBoolean("SHOW_VIZ", false)
                && AppUtils.hasRequiredPermissions(context)) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(45, notificationHelper.build());
        }
    }
}
