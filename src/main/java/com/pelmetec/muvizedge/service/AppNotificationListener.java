/*
 * Turns notifications posted on the device into NotificationEvent items for the visualizer. onBind
 * captures the base context, which later calls use to load icons and to send actions. Every posted
 * notification first sends action 5, the code AppService handles by refreshing the playing media
 * app. Only ordinary, dismissable, non-media notifications go further: their title, text, post
 * time and small icon (rendered to a bitmap) are copied into an event, missing fields are filled
 * from the app label, and the event is sent as action 8. Removed notifications are not acted on.
 */
package com.pelmetec.muvizedge.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.billing.AppUtils;
import app.model.NotificationEvent;

import com.ranjeets.edgeanime.R;

/** Forwards posted notifications to the visualizer service. */
public class AppNotificationListener extends NotificationListenerService {

    private final String TAG = this.getClass().getName();
    public Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // This context is the one used by every later callback, so notifications are handled only
        // after the system has bound the listener.
        context = getBaseContext();
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Sent before the filter below, so media notifications, which are then skipped, still
        // trigger the playing-app refresh.
        AppUtils.sendAction(context, 5);

        Object media = sbn.getNotification().extras.get(Notification.EXTRA_MEDIA_SESSION);
        // Keeps notifications of default priority or higher that the user can clear and that are
        // neither ongoing nor tied to a media session; media playback is tracked through action 5
        // instead.
        if (sbn.getNotification().priority >= Notification.PRIORITY_DEFAULT && !sbn.isOngoing() && sbn.isClearable() && media == null) {
            Object title = sbn.getNotification().extras.get(Notification.EXTRA_TITLE);
            Object message = sbn.getNotification().extras.get(Notification.EXTRA_TEXT);

            String appLabel = AppUtils.getAppLabel(getPackageManager(), sbn.getPackageName());

            Drawable smallIcon = null;
            // From Android 6 the small icon is an Icon object that can load itself; older releases
            // store only a resource id, which must be resolved in the posting app's own resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                smallIcon = sbn.getNotification().getSmallIcon().loadDrawable(context);
            } else {
                try {
                    Resources resources = getPackageManager().getResourcesForApplication(sbn.getPackageName());
                    smallIcon = resources.getDrawable(sbn.getNotification().extras.getInt(Notification.EXTRA_SMALL_ICON), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            NotificationEvent item = new NotificationEvent();
            item.key = sbn.getKey();
            item.packageName = sbn.getPackageName();
            if (title != null) {
                item.title = String.valueOf(title);
            }
            if (message != null) {
                item.text = String.valueOf(message);
            }
            item.postTime = sbn.getPostTime();

            // Without an icon the title is replaced by the app label, so the event still says
            // where it came from.
            if (smallIcon == null) {
                item.title = appLabel;

            } else {
                Bitmap bitmap;
                if (smallIcon instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) smallIcon).getBitmap();
                } else {
                    // Non-bitmap drawables, such as vectors, are drawn into a new bitmap at their
                    // intrinsic size, so a 24×24 vector gives a 24×24 ARGB bitmap. Drawables with
                    // no intrinsic size report -1, and createBitmap rejects sizes below 1, so each
                    // side is raised to 1.
                    int width = smallIcon.getIntrinsicWidth();
                    if (width <= 0) {
                        width = 1;
                    }
                    int height = smallIcon.getIntrinsicHeight();
                    if (height <= 0) {
                        height = 1;
                    }
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    smallIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    smallIcon.draw(canvas);
                }
                item.icon = bitmap;
            }
            if (AppUtils.isNullOrEmpty(item.title)) {
                item.title = appLabel;
            }
            // A notification with neither title nor text ends up with the app label and a generic
            // new-notification string. One titled with something other than the label but with no
            // text keeps its empty text.
            if (AppUtils.isNullOrEmpty(item.text) && appLabel.equals(item.title)) {
                item.text = getString(R.string.new_notification_label);
            }
            // The false fills the action-state slot. The item travels as the action's data, which
            // AppService hands to its item-change callback.
            AppUtils.sendActionWithData(context, 8, false, item);

        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

}
