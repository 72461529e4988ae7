/*
 * Shows the saved AOD screen styles as a swipeable pager of preview fragments and lets the user
 * apply, edit or open settings for the page in view. onCreate reads every row of
 * aod_screen_data_tbl, builds one fragment per row and opens the pager on the page whose style
 * matches LIVE_SCREEN_ID. The shared handler then runs a one-off peek animation after 3 s and a
 * battery refresh that repeats every 2 s until onDestroy. While resumed, the activity binds to
 * AppService when ScreenStateManager.instance exists and installs its own listeners on the
 * service, so that dismiss and notification events reach the fragments; onPause removes them and
 * unbinds.
 */
package com.pelmetec.muvizedge.activity;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import app.home.ui.PreviewFragmentAdapter;
import app.overlay.ScreenStateManager;
import app.model.ConfigItem;
import app.model.NotificationEvent;
import app.ui.base.BaseBatteryFragment;
import app.listeners.BaseActivity;
import app.listeners.AodAnimatorListener;
import app.listeners.AODScreensPagerListener;
import app.listeners.AodPageChangeListener;
import app.billing.BillingManager;
import app.billing.ScreenFactory;
import app.billing.ColorDatabase;
import app.billing.ServiceController;
import app.billing.AppUtils;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.service.AppService;
import com.pelmetec.muvizedge.view.ClickableViewPager;

import java.util.List;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher;

public class AODScreensActivity extends BaseActivity {
    /**
     * Opened for reading in onCreate; onActivityResult uses it again to reload a screen after
     * editing.
     */
    public ColorDatabase screenDatabase;
    public BillingManager billing;
    /**
     * One entry per pager page, in the same order as adapter.fragments, so the pager's current
     * index picks both the ConfigItem and its fragment.
     */
    public List<ConfigItem> screens;
    public ClickableViewPager screenPager;
    public AppService appService;
    /**
     * Set to true whenever onResume calls bindService, whatever the call returned, so that onPause
     * knows to unbind.
     */
    public boolean serviceBound;
    /**
     * Created on the thread that constructs the activity, so both runnables run on that thread's
     * looper; onDestroy clears everything posted here.
     */
    public Handler handler = new Handler();
    /**
     * Both callbacks are empty: this instance is only handed to BillingManager, and access changes
     * are not acted on here.
     */
    public final BillingManager.PurchaseListener billingListener = new BillingManager.PurchaseListener() {
        @Override
        public void onSkuAccessChanged(String str) {
        }

        @Override
        public void onAccessChanged() {
        }
    };
    /**
     * Called by the service while bound and by updateRunnable every 2 s. It makes the page in view
     * re-attach its battery receiver, and does nothing when getCurrentFragment finds no fragment.
     */
    public final ScreenStateManager.DismissListener updateListener = new ScreenStateManager.DismissListener() {
        @Override
        public void onDismiss() {
            BaseBatteryFragment fragment = AODScreensActivity.this.getCurrentFragment();
            if (fragment != null) {
                fragment.onBatteryReceiverAttached();
            }
        }
    };
    /**
     * Reposts itself every 2000 ms. The first run is posted at the end of onCreate, and the loop
     * stops only when onDestroy removes all callbacks.
     */
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            AODScreensActivity.this.updateListener.onDismiss();
            AODScreensActivity.this.handler.postDelayed(this, 2000L);
        }
    };
    // Briefly drags the pager to hint that the screens can be swiped.
    public final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            AODScreensActivity activity = AODScreensActivity.this;
            // When the fake drag cannot start, the peek is skipped for good, since onCreate posts
            // this runnable only once.
            boolean started = activity.screenPager.beginFakeDrag();
            if (started) {
                // Animates the drag offset 0 → 2% of the pager width → 0; on a 1080 px pager that
                // is 21.6 px. The sign flips on the last page.
                ValueAnimator peekAnimator = ValueAnimator.ofFloat(0.0F,
                        (activity.screenPager.getCurrentItem() == activity.screenPager.getAdapter().getCount() - 1 ? 0.02F : -0.02F)
                        * activity.screenPager.getWidth(), 0.0F);
                peekAnimator.setInterpolator(new DecelerateInterpolator());
                peekAnimator.setDuration(500L);
                // Each animated offset goes to AodAnimatorListener, which is given the activity so
                // it can act on its pager.
                peekAnimator.addUpdateListener(new AodAnimatorListener(activity));
                peekAnimator.start();
            }
        }
    };
    /**
     * Installed as the service callback while bound. The event is cached in every fragment, not
     * just the visible one, but only while AOD_SHOW_NOTIFICATIONS is on; with no adapter the event
     * is dropped.
     */
    public final ScreenStateManager.ItemChangeListener notificationListener = new ScreenStateManager.ItemChangeListener() {
        @Override
        public void onItemChanged(NotificationEvent notificationInfo) {
            List<BaseBatteryFragment> list;
            PreviewFragmentAdapter adapter = (PreviewFragmentAdapter) AODScreensActivity.this.screenPager.getAdapter();
            if (adapter != null) {
                list = adapter.fragments;
            } else {
                list = null;
            }
            if (list != null) {
                if (AODScreensActivity.this.prefs.sharedPreferences.getBoolean("AOD_SHOW_NOTIFICATIONS", false)) {
                    for (BaseBatteryFragment fragment : list) {
                        fragment.cacheItem(notificationInfo);
                    }
                }
            }
        }
    };
    /**
     * The binder is cast to AppService.LocalBinder, which assumes the service runs in this
     * process; the connection wires updateListener and notificationListener into the service.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AODScreensActivity.this.appService = ((AppService.LocalBinder) iBinder).getService();
            AppService appService = AODScreensActivity.this.appService;
            appService.controller.actionListener = AODScreensActivity.this.updateListener;
            appService.callback = AODScreensActivity.this.notificationListener;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is dropped here; onPause is where the listeners are cleared from
            // the service.
            AODScreensActivity.this.appService = null;
        }
    };

    /**
     * Stores the current page's style as LIVE_SCREEN_ID. If SHOW_VIZ or SHOW_AOD is off, both are
     * switched on and the service is started, sent action 6 and refreshed. For example, SHOW_VIZ
     * true and SHOW_AOD false turns both on, while both already true stores the id only. The
     * choice is then logged as a select_content event.
     */
    public void apply(View view) {
        // commit writes synchronously, so updateApplyButton below already reads the new id.
        this.prefs.sharedPreferences.edit().putInt("LIVE_SCREEN_ID", this.screens.get(this.screenPager.getCurrentItem()).styleId).commit();
        if (!this.prefs.sharedPreferences.getBoolean("SHOW_VIZ", false) || !this.prefs.sharedPreferences.getBoolean("SHOW_AOD", false)) {
            this.prefs.sharedPreferences.edit().putBoolean("SHOW_VIZ", true).commit();
            this.prefs.sharedPreferences.edit().putBoolean("SHOW_AOD", true).commit();
            AppUtils.startVisualizerService(this.appContext);
            AppUtils.sendAction(this.appContext, 6);
            ServiceController.getInstance(this.appContext).refresh();
        }
        updateApplyButton();
        BaseBatteryFragment fragment = getCurrentFragment();
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "apply_screen");
            bundle.putString("item_name", fragment.getSourceName());
            FirebaseAnalytics.getInstance(this.appContext).logEvent("select_content", bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the one openEdit uses.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The fresh ConfigItem replaces the old one at the same index; the fragment itself is
            // kept and only asked to refresh.
            int currentItem = this.screenPager.getCurrentItem();
            ConfigItem screen = this.screens.get(currentItem);
            ConfigItem updatedScreen = this.screenDatabase.getScreenItem(screen.styleId);
            this.screens.set(currentItem, updatedScreen);
            refreshScreen();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aod_screens);
        this.screenDatabase = new ColorDatabase(this.appContext);
        this.billing = new BillingManager(this, this.billingListener);
        // The database must be opened before the query below, which reads it.
        this.screenDatabase.db = this.screenDatabase.dbHelper.getReadableDatabase();
        this.screens = this.screenDatabase.readScreens(this.screenDatabase.db.query("aod_screen_data_tbl", null, null, null, null, null, null));
        this.screenPager = findViewById(R.id.screen_pager);
        int bluishGray = ContextCompat.getColor(this.appContext, R.color.bluishGray);
        int darkGray = ContextCompat.getColor(this.appContext, R.color.drkGray);
        View parentBg = findViewById(R.id.parent_bg);
        // Dark at both ends and bluish in the middle, drawn from bottom-left to top-right.
        int[] colors = {darkGray, bluishGray, bluishGray, darkGray};
        if (parentBg != null) {
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
            gradientDrawable.setDither(true);
            // The dithered gradient is drawn in a software layer.
            parentBg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            parentBg.setBackground(gradientDrawable);
        }
        PreviewFragmentAdapter adapter = new PreviewFragmentAdapter(getSupportFragmentManager());
        ScrollingPagerIndicator scrollingPagerIndicator = findViewById(R.id.dots_indicator);
        for (ConfigItem screen : this.screens) {
            BaseBatteryFragment fragment = ScreenFactory.createScreen(screen);
            // Every preview fragment is put in the charging state.
            fragment.charging = true;
            adapter.fragments.add(fragment);
        }
        this.screenPager.setPageMargin((int) AppUtils.dpToPx(5.0F));
        this.screenPager.setAdapter(adapter);
        scrollingPagerIndicator.attachToPager(this.screenPager, new ViewPagerAttacher());
        // The adapter must be set before setCurrentItem, otherwise there are no pages to select.
        this.screenPager.setCurrentItem(this.screens.indexOf(this.screenDatabase.getScreenItem(this.screenDatabase.prefs.sharedPreferences.getInt("LIVE_SCREEN_ID", 0))));
        this.screenDatabase.select(this.screens.get(this.screenPager.getCurrentItem()));
        this.screenPager.setOnItemClickListener(new AODScreensPagerListener(this));
        this.screenPager.addOnPageChangeListener(new AodPageChangeListener(this));
        // The peek waits 3 s, while the battery refresh loop starts straight away.
        this.handler.postDelayed(this.autoScrollRunnable, 3000L);
        this.handler.post(this.updateRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, which ends the updateRunnable loop and
        // cancels a peek that has not yet run.
        this.handler.removeCallbacksAndMessages(null);
        this.billing.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listeners are cleared before unbinding so that the service stops calling into a
        // paused activity.
        AppService appService = this.appService;
        if (appService != null) {
            appService.controller.actionListener = null;
            appService.callback = null;
            this.appService = null;
        }
        if (this.serviceBound) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ScreenStateManager.instance != null) {
            // Binds only if the service is already running.
            bindService(new Intent(this.appContext, AppService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
            this.serviceBound = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the status and navigation bars with sticky immersive mode. This runs in onStart so
        // the bars are hidden again each time the activity returns to view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the layout extend into a display cutout; the field exists only from
            // API 28, hence the version check.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        refreshScreen();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BaseBatteryFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onPreferencesChanged();
        }
        updateApplyButton();
    }

    public void openEdit(View view) {
        Intent intent = new Intent(this.appContext, AODScreenEditActivity.class);
        intent.putExtra("screenId", this.screens.get(this.screenPager.getCurrentItem()).styleId);
        // Request code 1 is matched in onActivityResult to reload the edited screen.
        startActivityForResult(intent, 1);
    }

    public void openSettings(View view) {
        startActivity(new Intent(this.appContext, AODSettingsActivity.class));
    }

    /**
     * Returns null when the pager has no adapter or when its index is past the fragment list, for
     * example index 3 with three fragments.
     */
    public final BaseBatteryFragment getCurrentFragment() {
        PreviewFragmentAdapter adapter = (PreviewFragmentAdapter) this.screenPager.getAdapter();
        BaseBatteryFragment fragment = null;
        if (adapter != null) {
            int currentItem = this.screenPager.getCurrentItem();
            if (adapter.fragments.size() > currentItem) {
                fragment = adapter.fragments.get(currentItem);
            }
        }
        return fragment;
    }

    /**
     * Shows a disabled "applied" state only when SHOW_VIZ and SHOW_AOD are both on and the page's
     * styleId equals LIVE_SCREEN_ID. For example, with both flags on and live id 4, the page with
     * id 4 shows it, while swiping to id 5 brings back the enabled apply button with its tick
     * icon.
     */
    public final void updateApplyButton() {
        MaterialButton materialButton = findViewById(R.id.apply_btn);
        ConfigItem screen = this.screens.get(this.screenPager.getCurrentItem());
        if (this.prefs.sharedPreferences.getBoolean("SHOW_VIZ", false) && this.prefs.sharedPreferences.getBoolean("SHOW_AOD", false) && screen.styleId == this.prefs.sharedPreferences.getInt("LIVE_SCREEN_ID", 0)) {
            materialButton.setIcon(null);
            materialButton.setText(R.string.applied_label);
            materialButton.setEnabled(false);
            return;
        }
        materialButton.setIcon(this.appContext.getDrawable(R.drawable.tick_icon_btn));
        materialButton.setText(R.string.apply_label);
        materialButton.setEnabled(true);
    }

    /**
     * The current fragment refreshes itself.
     */
    public final void refreshScreen() {
        BaseBatteryFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.refreshBatteryReceiver();
        }
    }
}
