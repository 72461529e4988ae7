/*
 * Picks one message at a time for a single container view in the activity and shows it with a
 * fade. showPendingMessage walks a fixed priority order: a no-audio-data warning, an update prompt
 * for another installed package, the enjoy question, then a rating prompt or a pending feedback
 * request. After those come a translation request and a hint based on music playback and
 * preference flags; if none applies, the container is hidden. The listener classes write answers
 * into the shared preferences and the fields here, then either hide the message or call
 * showPendingMessage again to move on. currentMessage tracks the type on screen, so showing the
 * same type again skips the fade.
 */
package app.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import common.util.CurveHelper;
import app.billing.AppUtils;
import app.billing.AudioVisualizer;
import app.billing.PrefsHolder;
import app.billing.ViewFadeOutListener;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.ranjeets.edgeanime.R;

/**
 * Shows prompt messages in the message container
 */
public class MessagePromptManager {

    public Activity activity;
    public Context context;
    public Handler handler;
    public PrefsHolder preferences;
    /**
     * -1 means nothing is shown; showMessage compares against this value to decide whether to fade
     * in.
     */
    public int currentMessage = -1;
    /**
     * Set while the feedback request is up, so showPendingMessage leaves that request in place.
     */
    public boolean feedbackPending;
    /**
     * Held in memory only: once true, the update prompt is skipped until a new manager is created.
     */
    public boolean updateRequested;

    public MessagePromptManager(Activity act) {
        activity = act;
        context = activity.getApplicationContext();
        // Bound to the looper of the constructing thread, which is where the delayed no-data check
        // later runs.
        handler = new Handler();
        preferences = new PrefsHolder(context);
    }
    public void showPendingMessage() {
        //while audio data is stalled, check again after a delay
        if (AudioVisualizer.getInstance(context).stalled) {
            // Removing the callback first keeps at most one delayed check queued, however often
            // this method is called.
            handler.removeCallbacks(noDataRunnable);
            handler.postDelayed(noDataRunnable, 2000L);
            return;
        }

        // Stays -1 when the package is absent; the separate installed check below keeps that case
        // from counting as an old version.
        int muvizVersion = -1;
        try {
            muvizVersion = context.getPackageManager().getPackageInfo("com.perfectapps.muviz", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!updateRequested && !preferences.sharedPreferences.getBoolean("IS_UPDATE_NAVBAR_SHOWN", false)) {
            boolean installed = false;
            try {
                context.getPackageManager().getPackageInfo("com.perfectapps.muviz", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // For example, an installed version code of 113 shows the prompt, while 114 or a
            // missing package skips it.
            if (installed && muvizVersion < 114) {
                ViewGroup container = prepareContainer();
                activity.getLayoutInflater().inflate(R.layout.action_msg_layout,
                        container, true);
                TextView msgView = container.findViewById(R.id.msg_view);
                TextView negBtn = container.findViewById(R.id.neg_btn_tv);
                TextView posBtn = container.findViewById(R.id.pos_btn_tv);
                msgView.setText(Html.fromHtml(context.getString(R.string.app_conflict_msg)));
                posBtn.setText(context.getString(R.string.update_app_label) + " →");
                negBtn.setText(R.string.dont_show_again_label);
                posBtn.setOnClickListener(new UpdateClickListener(this));
                negBtn.setOnClickListener(new UpdateDismissListener(this));
                showMessage(1, container);
                return;
            }
        }

        // 129600000 ms is 36 hours, so the enjoy question waits that long past FIRST_RATING_TIME;
        // when that key is unset it reads as 0, so the question is due at once.
        if (!preferences.sharedPreferences.getBoolean("IS_FEEDBACK_SHOWN", false)
                && System.currentTimeMillis() > preferences.sharedPreferences.getLong("FIRST_RATING_TIME", 0L) + 129600000L) {
            ViewGroup container = prepareContainer();
            activity.getLayoutInflater().inflate(R.layout.action_msg_layout,
                    container, true);
            TextView msgView = container.findViewById(R.id.msg_view);
            TextView negBtn = container.findViewById(R.id.neg_btn_tv);
            TextView posBtn = container.findViewById(R.id.pos_btn_tv);
            msgView.setText(R.string.enjoy_app_msg);
            posBtn.setText(R.string.yes_label);
            negBtn.setText(R.string.not_really_label);
            posBtn.setOnClickListener(new EnjoyYesListener(this));
            negBtn.setOnClickListener(new EnjoyNoListener(this));
            showMessage(4, container);
            return;
        }
        // The ternary applies after both ANDs. With both flags true, showRatingPrompt decides;
        // otherwise an open feedback request counts as handled. For example, after a no answer
        // FEEDBACK_STATUS is false, so feedbackPending decides.
        boolean handled = preferences.sharedPreferences.getBoolean("IS_FEEDBACK_SHOWN", false)
                && preferences.sharedPreferences.getBoolean("FEEDBACK_STATUS", false) ? showRatingPrompt() : feedbackPending;
        if (handled) {
            return;
        }

        final String translationUrl = AppUtils.getTranslationUrl(context);
        // Requires a non-empty URL and at least one hour (3600000 ms) since FIRST_INSTALL_TIME.
        if (!preferences.sharedPreferences.getBoolean("IS_TRANSLATION_SHOWN", false) && !AppUtils.isNullOrEmpty(translationUrl)
                && System.currentTimeMillis() > preferences.sharedPreferences.getLong("FIRST_INSTALL_TIME", 0L) + 3600000L) {
            ViewGroup container = prepareContainer();
            activity.getLayoutInflater().inflate(R.layout.action_msg_layout,
                    container, true);
            TextView msgView = container.findViewById(R.id.msg_view);
            TextView negBtn = container.findViewById(R.id.neg_btn_tv);
            TextView posBtn = container.findViewById(R.id.pos_btn_tv);
            msgView.setText(Html.fromHtml(context.getString(R.string.support_translation_msg)));
            posBtn.setText(context.getString(R.string.ok_sure_label) + " →");
            negBtn.setText(R.string.not_really_label);
            posBtn.setOnClickListener(new TranslationClickListener(this, translationUrl));
            negBtn.setOnClickListener(new TranslationDismissListener(this));
            showMessage(7, container);
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int aodShowOn = preferences.sharedPreferences.getInt("AOD_SHOW_ON", 0);
            // 8 is the default type, used for the aod_msg message; 2 and 3 mark the play and
            // unmute hints.
            int type = 8;
            String message;
            // Unless AOD_SHOW_ON is 1 and both flags are on, the music state is checked first. For
            // example, with AOD_SHOW_ON 0 and music paused, the play hint shows as type 2; with
            // music playing at volume 0, the unmute hint shows as type 3.
            if (aodShowOn != 1 || !preferences.sharedPreferences.getBoolean("SHOW_VIZ", false)
                    || !preferences.sharedPreferences.getBoolean("SHOW_AOD", false)) {
                if (!audioManager.isMusicActive()) {
                    message = context.getString(R.string.play_music_msg) + "  🎵";
                    type = 2;
                } else if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
                    message = context.getString(R.string.unmute_msg) + "  🔊";
                    type = 3;
                } else if (!preferences.sharedPreferences.getBoolean("SHOW_VIZ", false)
                        || !preferences.sharedPreferences.getBoolean("SHOW_AOD", false)) {
                    // A null message here falls through to hideMessage below.
                    message = null;
                    type = -1;
                } else {
                    message = context.getString(R.string.aod_msg);
                }
            } else {
                message = context.getString(R.string.aod_msg);
            }
            if (message != null) {
                ViewGroup container = prepareContainer();
                activity.getLayoutInflater().inflate(R.layout.simple_msg_layout,
                        container, true);
                TextView msgView = container.findViewById(R.id.msg_view);
                msgView.setText(message);
                showMessage(type, container);
                return;
            }
        }

        hideMessage();
    }

    /**
     * Runs two seconds after a stall is seen. If data is still stalled, it shows the warning as
     * type 0 in the negative color; otherwise it restarts the normal order.
     */
    public Runnable noDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (AudioVisualizer.getInstance(context).stalled) {
                ViewGroup container = prepareContainer();
                activity.getLayoutInflater().inflate(R.layout.simple_msg_layout, container, true);
                TextView tv = container.findViewById(R.id.msg_view);
                tv.setTextColor(
                        ContextCompat.getColor(context,R.color.negative));
                tv.setText(Html.fromHtml(context.getString(R.string.no_data_access_msg)));
                tv.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
                showMessage(0, container);
            } else {
                showPendingMessage();
            }
        }
    };

    public final ViewGroup prepareContainer() {
        // Every message clears the same container first, so the container only ever holds one
        // message.
        ViewGroup container = activity.findViewById(R.id.msg_container_lt);
        container.removeAllViews();
        return container;
    }
    public final void showMessage(int type, View view) {
        // Fading only on a type change avoids replaying the fade when the same message is shown
        // again.
        if (currentMessage != type) {
            AppUtils.fadeIn(view);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        currentMessage = type;
    }

    public final void hideMessage() {
        // Resetting the type makes the next showMessage fade in, even if it repeats the last type.
        currentMessage = -1;
        View view = activity.findViewById(R.id.msg_container_lt);
        // Alpha is set to 1 first, so the fade to 0 always starts from full opacity.
        view.setAlpha(1f);
        view.animate().alpha(0f).setListener(new ViewFadeOutListener(view)).start();
    }

    /**
     * Returns true only when the prompt was shown, which tells showPendingMessage to stop. The
     * prompt needs RATING_STATUS to be unset or false and 36 hours to have passed since
     * FIRST_RATING_TIME.
     */
    public final boolean showRatingPrompt() {
        if (!preferences.sharedPreferences.getBoolean("RATING_STATUS", false)
                && System.currentTimeMillis() > preferences.sharedPreferences.getLong("FIRST_RATING_TIME", 0L) + 129600000L) {
            ViewGroup container = prepareContainer();
            activity.getLayoutInflater().inflate(R.layout.action_msg_layout,
                    container, true);
            TextView msgView = container.findViewById(R.id.msg_view);
            TextView negBtn = container.findViewById(R.id.neg_btn_tv);
            TextView posBtn = container.findViewById(R.id.pos_btn_tv);
            msgView.setText(R.string.rate_on_msg);
            posBtn.setText(context.getString(R.string.ok_sure_label) + " →");
            negBtn.setText(R.string.not_now_label);
            //handle positive button click
            posBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored before the review request, so the prompt does not return whatever the
                    // outcome.
                    CurveHelper.putBoolean(preferences.sharedPreferences, "RATING_STATUS", true);
                    final ReviewManager reviewManager = ReviewManagerFactory.create(context);
                    Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
                    reviewInfoTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            // On success, the review flow is launched and its completion goes to
                            // CompletionListener with this manager; on failure, the app's own
                            // store page opens instead.
                            if (task.isSuccessful()) {
                                AppUtils.sendActionWithData(context, 3, true, null);
                                //launch review flow
                                Task<Void> flow = reviewManager.launchReviewFlow(activity, task.getResult());
                                flow.addOnCompleteListener(new CompletionListener(MessagePromptManager.this));
                            } else {
                                //launch play store if user just wants to rate
                                AppUtils.openPlayStore(context.getPackageName(), context);
                                hideMessage();
                            }
                        }
                    });
                }
            });
            //handle negative button click
            negBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining leaves RATING_STATUS false but moves FIRST_RATING_TIME 36 hours
                    // ahead, which also delays the enjoy question; commit writes synchronously
                    // before the message hides.
                    CurveHelper.putBoolean(preferences.sharedPreferences, "RATING_STATUS", false);
                    //postpone the next rating prompt
                    long nextRatingTime = System.currentTimeMillis() + 129600000L;
                    SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
                    editor.putLong("FIRST_RATING_TIME", nextRatingTime);
                    editor.commit();
                    hideMessage();
                }
            });
            showMessage(5, container);
            return true;
        }
        return false;
    }

}
