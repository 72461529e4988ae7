/*
 * An always-on-display screen that draws a gradient-shaded clock and date, a battery status line,
 * a media panel with track text, progress and play/pause/next buttons, and a notification popup
 * backed by a row of notification icons. Callbacks overridden from BaseBatteryFragment (clock
 * ticks, battery status, media refresh, new notifications, taps) update views found through the
 * inherited rootView. Timed work runs as Runnables on the inherited handler, and onDestroyView
 * removes all four of them. onActivityCreated must set audioManager before refreshBatteryReceiver
 * wires the buttons, because both the tap handler and the media refresh read it.
 */
package com.pelmetec.muvizedge.fragment.aodscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.billing.AppUtils;
import app.billing.ScreenFactory;
import app.model.EntryStore;
import app.model.NotificationEvent;
import app.model.PropertyMap;
import app.ui.base.BaseBatteryFragment;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ranjeets.edgeanime.R;

public class May21Screen extends BaseBatteryFragment {

    public static final int defaultFlag = 0;
    public AudioManager audioManager;
    public NotificationEvent notification;
    /**
     * Pattern for the hours field: "hh" gives 12-hour digits and is switched to "HH" when the
     * system uses 24-hour time, so 15:07 shows "03" or "15".
     */
    public String timeFormat = "hh";
    /**
     * bottomText is what updateBottomTextTask writes to bottom_tv. lastTitle and lastArtist
     * remember the track already on screen, so the slide-in animation replays only when the track
     * changes.
     */
    public String bottomText, lastTitle, lastArtist;
    /**
     * Captured once in onActivityCreated and never updated; when true, showPlayer shows the panel
     * even without a media controller.
     */
    public boolean musicActive;
    /**
     * Time in milliseconds of the last play/pause tap; onBatteryReceiverAttached leaves the button
     * icon alone for 2000 ms after it.
     */
    public long lastTouchTime;
    /**
     * Non-null once the clock gradients are built, which makes onClockTick skip setup; it ends up
     * holding the last shader built, the date one.
     */
    public Shader clockShader;

    @Keep
    public May21Screen() {
        this(ScreenFactory.getScreenModel(1));
    }

    public May21Screen(PropertyMap settings) {
        super(settings, R.layout.may21_screen_layout);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True only when the notification listener is not enabled and audio is playing at this
        // moment.
        musicActive = !AppUtils.isNotificationListenerEnabled(context) && audioManager.isMusicActive();
        if (android.text.format.DateFormat.is24HourFormat(context))
            timeFormat = "HH";
        refreshBatteryReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each task calls rootView.findViewById, so none of them may run after the view is
        // destroyed.
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(updateBottomTextTask);
        handler.removeCallbacks(hideNotificationTask);
        handler.removeCallbacks(showNotificationTask);
    }

    @Override
    public PropertyMap getSettings() {
        // Returns a new, empty map on each call.
        return new PropertyMap();
    }

    @Override
    public String getSourceName() {
        return "May21Screen";
    }

    @Override
    public EntryStore getOverlayState() {
        return new EntryStore();
    }

    @Override
    public void onBatteryReceiverAttached() {
        // This method can be called when no view exists; without the guard every findViewById
        // below would fail.
        if (rootView == null) return;

        MediaController controller = AppUtils.getActiveMediaController(context);
        if (controller != null && controller.getMetadata() != null) {
            String title = controller.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = controller.getMetadata().getString(MediaMetadata.METADATA_KEY_ARTIST);
            PlaybackState playbackState = controller.getPlaybackState();
            // When the track has no artist, the label of the app that owns the media session is
            // shown in its place.
            if (AppUtils.isNullOrEmpty(artist))
                artist = AppUtils.getAppLabel(context.getPackageManager(), controller.getPackageName());

            LinearProgressIndicator progressBar = rootView.findViewById(R.id.music_progress);
            // A track counts as new when title and artist are both non-null and either one differs
            // from the stored values. A new track gets its text set, slides in with the artist 100
            // ms after the title, and opens the panel without help text. Otherwise the progress
            // bar is updated, but only while the panel is visible.
            if (title != null && artist != null && (!title.equals(lastTitle) || !artist.equals(lastArtist))) {
                lastTitle = title;
                lastArtist = artist;
                TextView titleTv = rootView.findViewById(R.id.title_tv);
                TextView artistTv = rootView.findViewById(R.id.artist_tv);
                titleTv.setText(lastTitle);
                artistTv.setText(lastArtist);
                Animation titleAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
                titleAnim.setStartOffset(400);
                titleTv.setAnimation(titleAnim);
                Animation artistAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
                artistAnim.setStartOffset(500);
                artistTv.setAnimation(artistAnim);
                showPlayer(false);
            } else if (playbackState != null && rootView.findViewById(R.id.player_layout).getVisibility() == View.VISIBLE) {
                // Position and duration are in milliseconds; the cast to int happens before the
                // division, so 83500 ms becomes 83 seconds.
                int newPos = (int) controller.getPlaybackState().getPosition() / 1000;
                int duration = (int) controller.getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION) / 1000;

                // When the duration differs from the bar's max, this pass sets only the max and
                // the next call sets progress. Progress is animated only on API 24+ and only when
                // moving forward, so a backward seek jumps straight to the new value.
                if (progressBar.getMax() != duration)
                    progressBar.setMax(duration);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && newPos > progressBar.getProgress())
                    progressBar.setProgress(newPos, true);
                else
                    progressBar.setProgress(newPos);

            }
        }

        // Leave the play/pause icon alone shortly after the user tapped it
        if (lastTouchTime + 2000 > System.currentTimeMillis())
            return;
        // The drawable id is also stored as the tag, which lets the play/pause tap handler flip
        // the icon from the current value.
        ImageView playPauseIv = rootView.findViewById(R.id.play_pause_iv);
        int drawableId = (audioManager.isMusicActive() ? R.drawable.pause_outline_btn : R.drawable.play_outline_btn);
        playPauseIv.setImageResource(drawableId);
        playPauseIv.setTag(drawableId);

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the wake hint for five seconds.
        showWakeHelp();
    }

    @Override
    public void onBatteryStatus(boolean charging, String status) {
        // The status text is drawn brighter while charging (0.8 alpha) than otherwise (0.6).
        TextView bottomTv = rootView.findViewById(R.id.bottom_tv);
        this.bottomText = status;
        if (charging)
            bottomTv.setAlpha(0.8f);
        else {
            bottomTv.setAlpha(0.6f);
            // When not charging and the preference is 2, the status text is cleared.
            // updateBottomTextTask then shows the empty text.
            if (prefs.sharedPreferences.getInt("AOD_BATTERY_STATUS", 0) == 2)
                this.bottomText = "";
        }
        // The text is not set here; updateBottomTextTask applies bottomText and decides whether to
        // fade it in.
        handler.post(updateBottomTextTask);
    }

    @Override
    public void cacheItem(NotificationEvent item) {
        // Items are keyed by item.key, so a repeated key replaces the earlier item instead of
        // adding a second one.
        itemsByKey.remove(item.key);
        itemsByKey.put(item.key, item);

        notification = item;
        // Acts as a debounce: with items at t=0 and t=300 ms, only the second appears, at t=800
        // ms.
        handler.removeCallbacks(showNotificationTask);
        handler.postDelayed(showNotificationTask, 500);
    }

    @Override
    public void onScreenTap() {
        // Shows the panel if there is media to show; if the panel is already up or there is
        // nothing to show, the wake hint appears.
        showPlayer(true);
    }

    @Override
    public void onClockTick() {
        TextView hrs = rootView.findViewById(R.id.hrs_tv);
        TextView mins = rootView.findViewById(R.id.mins_tv);
        TextView date = rootView.findViewById(R.id.date_tv);
        // "EEEE  dd" gives the weekday name, two spaces and the day of the month, for example
        // "Friday  21".
        CharSequence dateText = android.text.format.DateFormat.format("EEEE  dd", calendar);
        CharSequence minutes = android.text.format.DateFormat.format("mm", calendar);
        CharSequence hours = android.text.format.DateFormat.format(timeFormat, calendar);

        // Each field is set only when its text changed, so most ticks make no setText calls.
        if (!dateText.equals(date.getText()))
            date.setText(dateText);

        if (!hours.equals(hrs.getText()))
            hrs.setText(hours);

        if (!minutes.equals(mins.getText()))
            mins.setText(minutes);

        // Shader and blur setup runs once; every later tick returns here.
        if (clockShader != null) return;
        Layout layout = hrs.getLayout();
        // A TextView has no Layout until it has been laid out, so setup is skipped and retried on
        // the next tick.
        if (layout == null) return;
        float textSize = hrs.getTextSize();
        // The gradient runs diagonally from the left edge of the first digit to the left edge of
        // the second digit plus a quarter of the text size, transparent to white. With a 200 px
        // size and digits at 0 and 110, it spans x 0..160 and y 0..200; CLAMP keeps everything
        // beyond it white.
        float x1 = layout.getPrimaryHorizontal(0);
        float x2 = layout.getPrimaryHorizontal(1) + textSize * 0.25f;
        clockShader = new LinearGradient(x1, 0, x2, textSize, new int[]{Color.TRANSPARENT, Color.WHITE}, null, Shader.TileMode.CLAMP);
        hrs.getPaint().setShader(clockShader);

        layout = mins.getLayout();
        // Resetting clockShader makes the next tick redo the whole setup, the hours shader
        // included.
        if (layout == null) {
            clockShader = null;
            return;
        }
        textSize = mins.getTextSize();
        x1 = layout.getPrimaryHorizontal(0);
        x2 = layout.getPrimaryHorizontal(1) + textSize * 0.25f;
        clockShader = new LinearGradient(x1, 0, x2, textSize, new int[]{Color.TRANSPARENT, Color.WHITE}, null, Shader.TileMode.CLAMP);
        mins.getPaint().setShader(clockShader);

        // A horizontal gray-to-white gradient across the left half of the date view, placed at
        // half the text size vertically.
        textSize = date.getTextSize() / 2;
        clockShader = new LinearGradient(0, textSize, date.getWidth() / 2f, textSize, new int[]{Color.GRAY, Color.WHITE}, null, Shader.TileMode.CLAMP);
        date.getPaint().setShader(clockShader);

        // For example, a 40 px date with density 2.75 gives a 1.1 px radius. SOLID keeps the
        // glyphs solid and adds a soft glow around them.
        float blurRadius = date.getTextSize() * getResources().getDisplayMetrics().density / 100;
        BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID);
        hrs.getPaint().setMaskFilter(filter);
        mins.getPaint().setMaskFilter(filter);

        hrs.invalidate();
        mins.invalidate();
        date.invalidate();

        // The clock is first shown here, faded in, once all shaders are in place, so it never
        // appears unshaded.
        View clockLayout = rootView.findViewById(R.id.clock_layout);
        clockLayout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        clockLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshBatteryReceiver(){
        super.refreshBatteryReceiver();
        // The super call comes first, and the view may still be missing afterwards.
        if (rootView == null) return;
        View nextBtn = rootView.findViewById(R.id.next_btn);
        View playPauseBtn = rootView.findViewById(R.id.play_pause_btn);
        View iconView = rootView.findViewById(R.id.active_icons_lt);

        updateNotificationVisibility();

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any control tap restarts the auto-hide timer before sending the media action.
                scheduleControlsHide();
                AppUtils.sendMediaNextKey(context);
            }
        });

        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap so the next media refresh does not overwrite the icon set below
                // before playback actually changes.
                lastTouchTime = System.currentTimeMillis();
                scheduleControlsHide();
                AppUtils.togglePlayPause(context);
                ImageView playPauseIv = rootView.findViewById(R.id.play_pause_iv);
                // The tag is null if no media refresh has set it yet, so it starts from the
                // current audio state.
                if (playPauseIv.getTag() == null)
                    playPauseIv.setTag(audioManager.isMusicActive() ? R.drawable.pause_outline_btn : R.drawable.play_outline_btn);

                // Flips between the pause and play drawables right away and shows the new one,
                // without waiting for a playback update.
                playPauseIv.setTag(((int) playPauseIv.getTag()) == R.drawable.pause_outline_btn ? R.drawable.play_outline_btn : R.drawable.pause_outline_btn);
                int drawableId = (int) playPauseIv.getTag();
                playPauseIv.setImageResource(drawableId);

            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon row shows the most recent notification popup again.
                handler.post(showNotificationTask);
            }
        });

        // Called at the end of setup, so the panel appears whenever media, music or charging is
        // present.
        showPlayer(false);
    }

    public final void updateNotificationVisibility() {
        View dateView = rootView.findViewById(R.id.date_tv);
        View iconView = rootView.findViewById(R.id.active_icons_lt);
        View iconSep = rootView.findViewById(R.id.active_icons_sep);
        // AOD_SHOW_DATE defaults to false, so the date is hidden unless the preference is turned
        // on.
        boolean showDate = prefs.sharedPreferences.getBoolean("AOD_SHOW_DATE", false);

        if (showDate)
            dateView.setVisibility(View.VISIBLE);
        else
            dateView.setVisibility(View.GONE);

        // The icon row needs both the preference and at least one cached item. The separator shows
        // only when the date and the icon row are both visible.
        boolean notificationsVisible = prefs.sharedPreferences.getBoolean("AOD_SHOW_NOTIFICATIONS", false) && itemsByKey.size() > 0;
        if (notificationsVisible) {
            iconView.setVisibility(View.VISIBLE);
            if (dateView.getVisibility() == View.VISIBLE)
                iconSep.setVisibility(View.VISIBLE);
            else
                iconSep.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
            iconSep.setVisibility(View.GONE);
        }
    }

    public final void scheduleControlsHide() {
        // The timeout is in seconds, so 10 hides the panel after 10000 ms. A value of 70 or more
        // schedules no hide, so the panel stays up.
        int timeout = prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0);
        if (timeout < 70) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, timeout * 1000);
        }
    }

    public final void showWakeHelp() {
        TextView bottomTv = rootView.findViewById(R.id.bottom_tv);
        // Removing the pending restore first keeps the hint up for the full five seconds before
        // bottomText returns.
        handler.removeCallbacks(updateBottomTextTask);
        bottomTv.setText(R.string.wake_help_label);
        bottomTv.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        handler.postDelayed(updateBottomTextTask, 5000);
    }

    public final void showPlayer(boolean showHelp) {
        MediaController ctr = AppUtils.getActiveMediaController(context);
        boolean show = false;
        // The panel is shown for media metadata, for music that was active at creation, or while
        // charging. It fades in only if it was hidden, and the hide timer restarts either way.
        if ((ctr != null && ctr.getMetadata() != null) || musicActive || charging) {
            View playerLayout = rootView.findViewById(R.id.player_layout);
            if (playerLayout.getVisibility() != View.VISIBLE) {
                playerLayout.setVisibility(View.VISIBLE);
                playerLayout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                show = true;
            }
            scheduleControlsHide();
        }
        // The hint appears only on a tap that did not just open the panel.
        if (!show && showHelp)
            showWakeHelp();
    }

    public final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            View layout = rootView.findViewById(R.id.player_layout);
            layout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
            // INVISIBLE keeps the panel's space in the layout, so the clock does not shift.
            layout.setVisibility(View.INVISIBLE);
        }
    };

    public final Runnable updateBottomTextTask = new Runnable() {
        @Override
        public void run() {
            TextView bottomTv = rootView.findViewById(R.id.bottom_tv);
            // Fades in only when the length changes, so "80%" to "81%" updates silently while ""
            // to "Charging" fades in.
            if (bottomTv.getText().length() != bottomText.length())
                bottomTv.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            bottomTv.setText(bottomText);
        }
    };

    public final Runnable showNotificationTask = new Runnable() {
        @Override
        public void run() {
            // With no notification stored, the popup still opens, showing whatever it held before.
            if (notification != null) {
                ImageView icon = rootView.findViewById(R.id.notification_icon);
                TextView title = rootView.findViewById(R.id.notification_title);
                TextView text = rootView.findViewById(R.id.notification_text);
                Bitmap iconBmp = notification.icon;
                title.setText(notification.title);
                if (AppUtils.isNullOrEmpty(notification.text))
                    text.setVisibility(View.GONE);
                else {
                    text.setText(notification.text);
                    text.setVisibility(View.VISIBLE);
                }

                // INVISIBLE keeps the icon's space, so the title stays aligned.
                if (iconBmp == null)
                    icon.setVisibility(View.INVISIBLE);
                else {
                    icon.setImageBitmap(iconBmp);
                    icon.setVisibility(View.VISIBLE);
                }
            }

            View notificationLayout = rootView.findViewById(R.id.notification_lt);
            View dateRow = rootView.findViewById(R.id.date_active_lt);
            notificationLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top));
            // The date row is hidden while the popup covers its place.
            dateRow.setVisibility(View.INVISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);

            // Each popup restarts the five-second hide timer, so back-to-back popups keep it open.
            handler.removeCallbacks(hideNotificationTask);
            handler.postDelayed(hideNotificationTask, 5000);
        }
    };

    public final Runnable hideNotificationTask = new Runnable() {
        @Override
        public void run() {
            ViewGroup iconView = rootView.findViewById(R.id.active_icons_lt);
            // The icon row is rebuilt from every cached item that has an icon, each one 16 dp,
            // tinted white, with a 10 dp left margin; items without an icon are skipped.
            updateNotificationVisibility();
            iconView.removeAllViews();
            for (NotificationEvent entry : itemsByKey.values()) {
                Bitmap icon = entry.icon;
                ImageView imageView;
                LinearLayout.LayoutParams params;
                if (icon == null) continue;
                imageView = new ImageView(context);
                imageView.setImageBitmap(icon);
                imageView.setColorFilter(Color.WHITE);
                params = new LinearLayout.LayoutParams((int) AppUtils.dpToPx(16), (int) AppUtils.dpToPx(16));
                params.leftMargin = (int) AppUtils.dpToPx(10);
                iconView.addView(imageView, params);
            }

            View notificationLayout = rootView.findViewById(R.id.notification_lt);
            View dateRow = rootView.findViewById(R.id.date_active_lt);
            // The date row is restored only if a notification hid it. A second run does nothing here.
            if (dateRow.getVisibility() != View.VISIBLE) {
                dateRow.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                dateRow.setVisibility(View.VISIBLE);
                notificationLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

}
