/*
 * Carries a notification's key, package, title, text, post time and icon across Binder as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must always change together. CREATOR is what the platform uses to rebuild
 * single instances and arrays.
 */
package app.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One posted notification, sent from the notification listener to the AOD screens through the
 * service (action 8).
 */
public class NotificationEvent implements Parcelable {

    public String key;
    public String packageName;
    public String title;
    public String text;
    public long postTime;
    public Bitmap icon;

    public NotificationEvent() {
    }

    public NotificationEvent(Parcel in) {
        key = in.readString();
        packageName = in.readString();
        title = in.readString();
        text = in.readString();
        postTime = in.readLong();
        // A null icon survives the trip, because writeParcelable writes a null marker and
        // readParcelable returns null for it.
        icon = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeLong(postTime);
        dest.writeParcelable(icon, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<NotificationEvent> CREATOR = new Creator<NotificationEvent>() {
        @Override
        public NotificationEvent createFromParcel(Parcel in) {
            return new NotificationEvent(in);
        }

        @Override
        public NotificationEvent[] newArray(int size) {
            return new NotificationEvent[size];
        }
    };
}
