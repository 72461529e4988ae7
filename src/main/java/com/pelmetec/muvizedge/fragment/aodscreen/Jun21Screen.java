/*
 * Drives an always-on-display screen fragment made of a clock, a battery line, a media player
 * block with previous, play/pause and next buttons, and a notification banner that collapses into
 * an icon row. It relies on inherited state from BaseBatteryFragment: handler, rootView, context,
 * prefs, calendar, charging and the itemsByKey notification map. It overrides that class's hooks
 * for clock ticks, battery status, taps and new notifications. All delayed UI work runs through
 * four Runnable fields posted on the shared handler, and most posts first remove the pending copy
 * so the delay restarts. onDestroyView removes all four.
 */
package com.pelmetec.muvizedge.fragment.aodscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.billing.AppUtils;
import app.billing.ScreenFactory;
import app.model.EntryStore;
import app.model.NotificationEvent;
import app.model.PropertyMap;
import app.ui.base.BaseBatteryFragment;

import com.ranjeets.edgeanime.R;

import java.util.Iterator;

public class Jun21Screen extends BaseBatteryFragment {

    /**
     * The last title and artist shown, compared in onBatteryReceiverAttached to skip redrawing and
     * re-animating when the metadata is unchanged.
     */
    public String lastTitle, lastArtist;
    /**
     * Hour pattern for DateFormat. onActivityCreated switches it to "HH" when the device uses
     * 24-hour time.
     */
    public String timeFormat = "hh";
    /**
     * The latest battery text from onBatteryStatus. updateBottomTextRunnable copies it into the
     * view, and showWakeHelp temporarily replaces what the view shows.
     */
    public String bottomText;
    /**
     * The most recent item passed to cacheItem. showNotificationRunnable reads it and the icon-row
     * tap shows it again.
     */
    public NotificationEvent latestNotification;
    /**
     * Fades out the player block. resetControlsTimeout schedules it after the configured timeout.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            final View playerContainer = rootView.findViewById(R.id.player_container);
            final Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            playerContainer.setAnimation(anim);
            playerContainer.setVisibility(View.INVISIBLE);
        }
    };
    public final Runnable updateBottomTextRunnable = new Runnable() {
        @Override
        public void run() {
            final TextView bottomTv = rootView.findViewById(R.id.bottom_tv);
            // The fade-in runs only when the text length changes. Text of the same length is
            // swapped without animation, while a switch to the empty string is animated.
            if (bottomTv.getText().length() != bottomText.length()) {
                final Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                bottomTv.setAnimation(anim);
            }
            bottomTv.setText(bottomText);
        }
    };
    /**
     * Fills the banner from latestNotification. It hides the text line when the text is empty and
     * makes the icon INVISIBLE, keeping its space, when there is no bitmap. It then slides the
     * banner in over the icon row and schedules the collapse back after 5 seconds.
     */
    public final Runnable showNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            if (latestNotification != null) {
                final ImageView notificationIconIv = rootView.findViewById(R.id.notification_icon);
                final TextView notificationTitleTv = rootView.findViewById(R.id.notification_title);
                final TextView notificationTextTv = rootView.findViewById(R.id.notification_text);

                final NotificationEvent currentItem = latestNotification;
                final Bitmap iconBitmap = currentItem.icon;
                notificationTitleTv.setText(currentItem.title);
                if (AppUtils.isNullOrEmpty(latestNotification.text)) {
                    notificationTextTv.setVisibility(View.GONE);
                } else {
                    notificationTextTv.setText(latestNotification.text);
                    notificationTextTv.setVisibility(View.VISIBLE);
                }
                if (iconBitmap == null) {
                    notificationIconIv.setVisibility(View.INVISIBLE);
                } else {
                    notificationIconIv.setImageBitmap(iconBitmap);
                    notificationIconIv.setVisibility(View.VISIBLE);
                }
            }

            // This only ever makes the container visible, never hides it. A container hidden by
            // refreshBatteryReceiver is revealed once notifications are enabled and at least one
            // is cached.
            if (prefs.sharedPreferences.getBoolean("AOD_SHOW_NOTIFICATIONS", false) && itemsByKey.size() > 0) {
                rootView.findViewById(R.id.notification_container).setVisibility(View.VISIBLE);
            }
            final View notificationLt = rootView.findViewById(R.id.notification_lt);
            final View activeIconsLt = rootView.findViewById(R.id.active_icons_lt);
            activeIconsLt.setVisibility(View.GONE);
            final Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
            notificationLt.setAnimation(anim);
            notificationLt.setVisibility(View.VISIBLE);

            // Removing the pending collapse first restarts the 5-second countdown when banners
            // arrive one after another.
            handler.removeCallbacks(hideNotificationRunnable);
            handler.postDelayed(hideNotificationRunnable, 5000);
        }
    };
    /**
     * Collapses the banner into a row of small white-tinted icons, one per cached notification
     * that has an icon. Entries without a bitmap are skipped.
     */
    public final Runnable hideNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            final ViewGroup activeIconsLt = rootView.findViewById(R.id.active_icons_lt);
            // The row is rebuilt from scratch on each run, so replaced or removed entries leave no
            // stale icons behind.
            activeIconsLt.removeAllViews();
            final Iterator<NotificationEvent> iterator = itemsByKey.values().iterator();
            NotificationEvent currentItem;
            while (iterator.hasNext()) {
                currentItem = iterator.next();
                final Bitmap iconBitmap = currentItem.icon;
                if (iconBitmap == null) continue;
                final ImageView iconIv = new ImageView(context);
                iconIv.setImageBitmap(iconBitmap);
                iconIv.setColorFilter(Color.WHITE);
                // Each icon is 16dp square with a 10dp left gap, converted to pixels by
                // AppUtils.dpToPx and truncated to int.
                final LinearLayout.LayoutParams iconLp =
                        new LinearLayout.LayoutParams(
                                (int) AppUtils.dpToPx(16),
                                (int) AppUtils.dpToPx(16));
                iconLp.leftMargin = (int) AppUtils.dpToPx(10);
                activeIconsLt.addView(iconIv, iconLp);
            }

            final View notificationLt = rootView.findViewById(R.id.notification_lt);
            // The banner-to-row swap and fade-in happen only when the row is not already visible.
            // Otherwise only its icons are refreshed.
            if (activeIconsLt.getVisibility() != View.VISIBLE) {
                final Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                activeIconsLt.setAnimation(anim);
                activeIconsLt.setVisibility(View.VISIBLE);
                notificationLt.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Set once in onActivityCreated. updateControls treats it as one reason to show the player.
     */
    public boolean musicActive;
    /**
     * Time of the last play/pause tap. onBatteryReceiverAttached leaves the button icon alone for
     * 2000 ms after it, so the icon set by the tap is kept for that window.
     */
    public long lastPlayPauseTime;
    public AudioManager audioManager;

    @SuppressWarnings("unused")
    @Keep
    public Jun21Screen() {
        // Fragments are recreated through a public no-argument constructor. This one takes its
        // settings from ScreenFactory.getScreenModel(2).
        this(ScreenFactory.getScreenModel(2));
    }

    public Jun21Screen(final PropertyMap settings) {
        super(settings, R.layout.jun21_screen_layout);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // When notification access is enabled, musicActive starts as false. Otherwise it takes
        // AudioManager's current playing state.
        musicActive = AppUtils.isNotificationListenerEnabled(context) ? false : audioManager.isMusicActive();
        if (DateFormat.is24HourFormat(context)) {
            timeFormat = "HH";
        }
        // Runs after audioManager is assigned, because the play/pause click handler bound inside
        // refreshBatteryReceiver reads it.
        refreshBatteryReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All four runnables look up views in rootView when they run, so none may fire after the
        // view is gone.
        handler.removeCallbacks(hideControlsRunnable);
        handler.removeCallbacks(updateBottomTextRunnable);
        handler.removeCallbacks(hideNotificationRunnable);
        handler.removeCallbacks(showNotificationRunnable);
    }

    @Override
    public PropertyMap getSettings() {
        // This screen returns a fresh, empty PropertyMap here and a fresh, empty EntryStore from
        // getOverlayState.
        return new PropertyMap();
    }

    @Override
    public String getSourceName() {
        return "Jun21Screen";
    }

    @Override
    public EntryStore getOverlayState() {
        return new EntryStore();
    }

    /**
     * Updates the player block from the active media session. Title and artist are redrawn only
     * when either differs from what was last shown, sliding in with 400 ms and 500 ms start
     * offsets. A missing artist falls back to the player app's label.
     */
    @Override
    public void onBatteryReceiverAttached() {
        if (rootView != null) {
            final MediaController activeCtrl = AppUtils.getActiveMediaController(context);
            if (activeCtrl != null && activeCtrl.getMetadata() != null) {
                final String title = activeCtrl.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE);
                String artist = activeCtrl.getMetadata().getString(MediaMetadata.METADATA_KEY_ARTIST);
                if (AppUtils.isNullOrEmpty(artist))
                    artist = AppUtils.getAppLabel(context.getPackageManager(), activeCtrl.getPackageName());

                // A null title or artist skips the update entirely, so lastTitle and lastArtist
                // keep their old values.
                if (title != null && artist != null &&
                        (!title.equals(lastTitle) || !artist.equals(lastArtist))) {
                    lastTitle = title;
                    lastArtist = artist;
                    final TextView titleTv = rootView.findViewById(R.id.title_tv);
                    final TextView artistTv = rootView.findViewById(R.id.artist_tv);
                    titleTv.setText(lastTitle);
                    artistTv.setText(lastArtist);
                    final Animation titleAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
                    titleAnim.setStartOffset(400);
                    titleTv.setAnimation(titleAnim);
                    final Animation artistAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
                    artistAnim.setStartOffset(500);
                    artistTv.setAnimation(artistAnim);
                    // Showing new track info also reveals the controls and restarts their hide
                    // timer.
                    updateControls(false);
                }
            }
            // For example, a tap at t=10000 ms keeps the icon until t=12000 ms, and calls before
            // then return without touching it.
            if (lastPlayPauseTime + 2000 > System.currentTimeMillis()) {
                return;
            }
            final ImageView playPauseIv = rootView.findViewById(R.id.play_pause_iv);
            int drawableResId;
            if (audioManager.isMusicActive()) {
                drawableResId = R.drawable.pause_circle_outline_btn;
            } else {
                drawableResId = R.drawable.play_circle_outline_btn;
            }
            playPauseIv.setImageResource(drawableResId);
            // The tag stores the drawable id, so the play/pause click handler can tell which icon
            // is showing.
            playPauseIv.setTag(drawableResId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It shows the wake hint in the bottom line instead.
        showWakeHelp();
    }

    @Override
    public void onBatteryStatus(final boolean charging, final String batteryStatusText) {
        final TextView bottomTv = rootView.findViewById(R.id.bottom_tv);
        bottomText = batteryStatusText;
        if (charging) {
            bottomTv.setAlpha(0.8f);
        } else {
            bottomTv.setAlpha(0.6f);
            final int batteryStatus = prefs.sharedPreferences.getInt("AOD_BATTERY_STATUS", 0);
            if (batteryStatus == 2) {
                bottomText = "";
            }
        }
        // The view is updated through the handler, reusing the same runnable that showWakeHelp
        // schedules to restore the text.
        handler.post(updateBottomTextRunnable);
    }

    @Override
    public void cacheItem(final NotificationEvent item) {
        // Replacing by key keeps a single entry per notification key.
        itemsByKey.remove(item.key);
        itemsByKey.put(item.key, item);

        latestNotification = item;

        // The 500 ms delay restarts on each call, so a burst of notifications shows the banner
        // once, for the last one.
        handler.removeCallbacks(showNotificationRunnable);
        handler.postDelayed(showNotificationRunnable, 500);
    }

    @Override
    public void onScreenTap() {
        // A tap shows the controls, or shows the wake hint when this tap did not just reveal them.
        updateControls(true);
    }

    @Override
    public void onClockTick() {
        final TextView hrTv = rootView.findViewById(R.id.hrs_tv);
        final TextView minTv = rootView.findViewById(R.id.mins_tv);
        final TextView dateTv = rootView.findViewById(R.id.date_tv);
        // Each field is rewritten only when its formatted text changed, e.g. the date once a day
        // and the hours once an hour.
        final CharSequence dateValue = DateFormat.format("EEEE, dd MMMM", calendar);
        final CharSequence minValue = DateFormat.format("mm", calendar);
        final CharSequence hrValue = DateFormat.format(timeFormat, calendar);
        if (!dateValue.equals(dateTv.getText())) {
            dateTv.setText(dateValue);
        }
        if (!hrValue.equals(hrTv.getText())) {
            hrTv.setText(hrValue);
        }
        if (!minValue.equals(minTv.getText())) {
            minTv.setText(minValue);
        }
    }

    /**
     * Rebinds the view after the base refresh. Date and notification visibility come from prefs,
     * then the media button handlers and the icon row's tap-to-expand are set, then
     * updateControls(false) runs. The listeners are replaced on every call.
     */
    @Override
    public void refreshBatteryReceiver() {
        super.refreshBatteryReceiver();

        if (rootView != null) {
            final View nextBtn = rootView.findViewById(R.id.next_btn);
            final View prevBtn = rootView.findViewById(R.id.prev_btn);
            final View playPauseBtn = rootView.findViewById(R.id.play_pause_btn);
            final View activeIconsLt = rootView.findViewById(R.id.active_icons_lt);
            final View notificationContainer = rootView.findViewById(R.id.notification_container);
            final View dateTv = rootView.findViewById(R.id.date_tv);

            if (prefs.sharedPreferences.getBoolean("AOD_SHOW_DATE", false)) {
                dateTv.setVisibility(View.VISIBLE);
            } else {
                dateTv.setVisibility(View.GONE);
            }

            if (prefs.sharedPreferences.getBoolean("AOD_SHOW_NOTIFICATIONS", false) && itemsByKey.size() > 0) {
                notificationContainer.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the container's space in the layout.
                notificationContainer.setVisibility(View.INVISIBLE);
            }

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    resetControlsTimeout();
                    AppUtils.sendMediaNextKey(context);
                }
            });
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    resetControlsTimeout();
                    final Context context = Jun21Screen.this.context;
                    MediaController activeCtrl = AppUtils.getActiveMediaController(context);
                    if (activeCtrl != null) {
                        // Previous is sent as a down/up pair followed by a play down/up pair.
                        // Without an active session, the same four events go through AudioManager
                        // when it is available.
                        activeCtrl.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        activeCtrl.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        activeCtrl.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                        activeCtrl.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                    } else {
                        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
                            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
                        }
                    }
                }
            });
            playPauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Recording the time first lets onBatteryReceiverAttached skip its icon update
                    // for the next 2 seconds.
                    lastPlayPauseTime = System.currentTimeMillis();
                    resetControlsTimeout();
                    AppUtils.togglePlayPause(context);
                    final ImageView playPauseIv = rootView.findViewById(R.id.play_pause_iv);
                    // Without a tag yet, the current icon is inferred from isMusicActive. The icon
                    // and tag are then flipped, e.g. a pause tag becomes play.
                    if (playPauseIv.getTag() == null) {
                        playPauseIv.setTag(
                                audioManager.isMusicActive() ?
                                        R.drawable.pause_circle_outline_btn :
                                        R.drawable.play_circle_outline_btn
                        );
                    }
                    if ((int) playPauseIv.getTag() == R.drawable.pause_circle_outline_btn) {
                        playPauseIv.setImageResource(R.drawable.play_circle_outline_btn);
                        playPauseIv.setTag(R.drawable.play_circle_outline_btn);
                    } else {
                        playPauseIv.setImageResource(R.drawable.pause_circle_outline_btn);
                        playPauseIv.setTag(R.drawable.pause_circle_outline_btn);
                    }
                }
            });
            activeIconsLt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Tapping the icon row shows the banner for latestNotification again.
                    handler.post(showNotificationRunnable);
                }
            });

            updateControls(false);
        }
    }

    /**
     * A value under 70 schedules the hide after that many seconds, e.g. 10 gives 10000 ms. The
     * default of 0 hides on the next handler turn.
     */
    public final void resetControlsTimeout() {
        final int controlsTimeout = prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0);
        // Timeouts of 70 seconds or more keep the controls visible
        if (controlsTimeout < 70) {
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, controlsTimeout * 1000);
        }
    }

    /**
     * Shows the wake hint for 5 seconds, then updateBottomTextRunnable restores the saved battery
     * text. The pending update is removed first so a queued battery refresh cannot overwrite the
     * hint early.
     */
    public final void showWakeHelp() {
        final TextView bottomTv = rootView.findViewById(R.id.bottom_tv);
        handler.removeCallbacks(updateBottomTextRunnable);
        bottomTv.setText(R.string.wake_help_label);
        final Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        bottomTv.setAnimation(anim);
        handler.postDelayed(updateBottomTextRunnable, 5000);
    }

    public final void updateControls(final boolean showWakeHelp) {
        boolean justShown = false;
        final MediaController activeCtrl = AppUtils.getActiveMediaController(context);
        // && binds tighter than ||, so the player is shown when there is an active session with
        // metadata, when musicActive is set, or when charging. Otherwise its visibility stays as
        // it is and no hide timer is restarted.
        if (activeCtrl != null && activeCtrl.getMetadata() != null ||
                musicActive || charging) {
            final View playerContainer = rootView.findViewById(R.id.player_container);
            if (playerContainer.getVisibility() != View.VISIBLE) {
                justShown = true;
                playerContainer.setVisibility(View.VISIBLE);
                final Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                playerContainer.setAnimation(anim);
            }
            resetControlsTimeout();
        }
        // justShown is true only when the controls were just made visible. The wake hint is shown
        // only when asked for and the controls did not just appear.
        if (!justShown && showWakeHelp) {
            showWakeHelp();
        }
    }

}
