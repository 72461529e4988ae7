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
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.app.main.adapter.ScreenPagerAdapter;
import com.app.main.listener.aod.NotificationListener;
import com.app.main.listener.aod.UpdateListener;
import com.app.main.model.AodScreen;
import com.app.main.model.NotificationInfo;
import com.app.main.model.ScreenStyle;
import com.app.main.screen.aod.AodScreenFragment;
import app.listeners.BaseActivity;
import com.app.main.ui.PeekAnimationListener;
import com.app.main.ui.ScreenClickListener;
import com.app.main.ui.ScreenPageChangeListener;
import com.app.main.util.ActivityHelper;
import com.app.main.util.AppPrefs;
import app.billing.ScreenFactory;
import com.app.main.util.ScreenRepository;
import com.app.main.util.ServiceNotifier;
import com.app.main.util.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.service.AppService;
import com.pelmetec.muvizedge.view.ClickableViewPager;

import java.util.List;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher;

/**
 * Shows every stored AOD screen as a swipeable preview. Apply makes the shown screen the live one.
 * While resumed, the activity binds to AppService so the current preview gets ticks and all
 * previews get notifications.
 */
public class AODScreensActivity extends BaseActivity {
    public ScreenRepository screenRepository;
    public ActivityHelper activityHelper;
    public List<AodScreen> screens;
    public ClickableViewPager screenPager;
    public AppService appService;
    public Handler handler = new Handler();
    public final ActivityHelper.Listener helperListener = new ActivityHelper.Listener() {
        @Override
        public void onMessage(String str) {
        }

        @Override
        public void onReady() {
        }
    };
    public final UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdate() {
            AodScreenFragment fragment = AODScreensActivity.this.getCurrentScreenFragment();
            if (fragment != null) {
                fragment.onTick();
            }
        }
    };
    /**
     * Reposts itself every 2000 ms, so the current preview gets onTick roughly every 2 s. It is
     * started once from onCreate.
     */
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            AODScreensActivity.this.updateListener.onUpdate();
            AODScreensActivity.this.handler.postDelayed(this, 2000L);
        }
    };
    // Briefly drags the pager to hint that the screens can be swiped.
    public final Runnable peekRunnable = new Runnable() {
        @Override
        public void run() {
            AODScreensActivity activity = AODScreensActivity.this;
            // beginFakeDrag returns false while the user is dragging or another fake drag runs;
            // the peek is then skipped.
            boolean started = activity.screenPager.beginFakeDrag();
            if (started) {
                // Animates the drag offset 0 → 2% of the pager width → 0; on a 1080 px pager that
                // is 21.6 px. The sign flips when the current index equals the pager's child count
                // minus one.
                ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0F,
                        (activity.screenPager.getCurrentItem() == activity.screenPager.getChildCount() - 1 ? 0.02F : -0.02F)
                        * activity.screenPager.getWidth(), 0.0F);
                ofFloat.setInterpolator(new DecelerateInterpolator());
                ofFloat.setDuration(500L);
                ofFloat.addUpdateListener(new PeekAnimationListener(activity));
                ofFloat.start();
            }
        }
    };
    public final NotificationListener notificationListener = new NotificationListener() {
        @Override
        public void onNotification(NotificationInfo notificationInfo) {
            List<AodScreenFragment> list;
            ScreenPagerAdapter adapter = (ScreenPagerAdapter) AODScreensActivity.this.screenPager.getAdapter();
            if (adapter != null) {
                list = adapter.fragments;
            } else {
                list = null;
            }
            if (list != null) {
                // Only when AOD_SHOW_NOTIFICATIONS is on. Every fragment gets the notification,
                // not just the one on screen.
                if (AODScreensActivity.this.appPrefs.sharedPrefs.getBoolean("AOD_SHOW_NOTIFICATIONS", false)) {
                    for (AodScreenFragment fragment : list) {
                        fragment.onNotification(notificationInfo);
                    }
                }
            }
        }
    };
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for a binder from the same process; any other binder throws
            // ClassCastException.
            AODScreensActivity.this.appService = ((AppService.LocalBinder) iBinder).getService();
            AppService appService = AODScreensActivity.this.appService;
            // These listeners are cleared again in onPause before unbinding.
            appService.aodController.updateListener = AODScreensActivity.this.updateListener;
            appService.notificationListener = AODScreensActivity.this.notificationListener;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AODScreensActivity.this.appService = null;
        }
    };

    public void apply(View view) {
        AppPrefs prefs = this.appPrefs;
        // commit() writes synchronously, so LIVE_SCREEN_ID is stored before the services are
        // refreshed below.
        prefs.sharedPrefs.edit().putInt("LIVE_SCREEN_ID", this.screens.get(this.screenPager.getCurrentItem()).id).commit();
        // The services are refreshed only if either flag was off; re-applying while both are on
        // just saves the screen id.
        if (!this.appPrefs.sharedPrefs.getBoolean("SHOW_VIZ", false) || !this.appPrefs.sharedPrefs.getBoolean("SHOW_AOD", false)) {
            this.appPrefs.sharedPrefs.edit().putBoolean("SHOW_VIZ", true).commit();
            this.appPrefs.sharedPrefs.edit().putBoolean("SHOW_AOD", true).commit();
            Utils.refreshServices(this.context);
            Utils.sendServiceAction(this.context, 6);
            ServiceNotifier.getInstance(this.context).notifyChanged();
        }
        // Runs after the prefs are written, so the button switches to its applied state.
        updateApplyButton();
        AodScreenFragment fragment = getCurrentScreenFragment();
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "apply_screen");
            bundle.putString("item_name", fragment.getScreenName());
            FirebaseAnalytics.getInstance(this.context).logEvent("select_content", bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK; request code 1 is the one openEdit uses.
        if (resultCode == -1 && requestCode == 1) {
            int currentItem = this.screenPager.getCurrentItem();
            AodScreen screen = this.screens.get(currentItem);
            // Reloads the edited screen and swaps it in at the same index, keeping screens aligned
            // with the pager pages.
            AodScreen updatedScreen = this.screenRepository.getScreen(screen.id);
            this.screens.set(currentItem, updatedScreen);
            refreshScreen(updatedScreen.style);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aod_screens);
        this.screenRepository = new ScreenRepository(this.context);
        this.activityHelper = new ActivityHelper(this, this.helperListener);
        ScreenRepository repository = this.screenRepository;
        repository.db = repository.dbHelper.getReadableDatabase();
        // Reads every row of aod_screen_data_tbl; the list order defines the page order.
        this.screens = repository.readScreens(repository.db.query("aod_screen_data_tbl", null, null, null, null, null, null));
        this.screenPager = (ClickableViewPager) findViewById(R.id.screen_pager);
        int bluishGray = ContextCompat.getColor(this.context, R.color.bluishGray);
        int darkGray = ContextCompat.getColor(this.context, R.color.drkGray);
        View findViewById = findViewById(R.id.parent_bg);
        // Symmetric stops, so both corners are dark and the middle band is bluish gray.
        int[] colors = {darkGray, bluishGray, bluishGray, darkGray};
        if (findViewById != null) {
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors);
            gradientDrawable.setDither(true);
            // 1 is View.LAYER_TYPE_SOFTWARE; the dithered gradient is drawn in a software layer.
            findViewById.setLayerType(1, null);
            findViewById.setBackground(gradientDrawable);
        }
        ScreenPagerAdapter adapter = new ScreenPagerAdapter(getSupportFragmentManager());
        ScrollingPagerIndicator scrollingPagerIndicator = (ScrollingPagerIndicator) findViewById(R.id.dots_indicator);
        // One fragment per screen, in list order, so a pager index is also an index into screens.
        for (AodScreen screen : this.screens) {
            AodScreenFragment fragment = ScreenFactory.create(screen);
            fragment.isPreview = true;
            adapter.fragments.add(fragment);
        }
        this.screenPager.setPageMargin((int) Utils.dpToPx(5.0F));
        this.screenPager.setAdapter(adapter);
        scrollingPagerIndicator.attachToPager(this.screenPager, new ViewPagerAttacher());
        ViewPager viewPager = this.screenPager;
        List<AodScreen> list = this.screens;
        ScreenRepository repository2 = this.screenRepository;
        // If the saved id matches no screen, indexOf gives -1, which ViewPager clamps to the first
        // page.
        viewPager.setCurrentItem(list.indexOf(repository2.getScreen(repository2.appPrefs.sharedPrefs.getInt("LIVE_SCREEN_ID", 0))));
        // Must follow setCurrentItem so it records the page actually shown; an empty screens list
        // throws here.
        this.screenRepository.setCurrentScreen(this.screens.get(this.screenPager.getCurrentItem()));
        this.screenPager.setOnItemClickListener(new ScreenClickListener(this));
        this.screenPager.addOnPageChangeListener(new ScreenPageChangeListener(this));
        // The swipe hint waits 3 s; the first tick runs immediately.
        this.handler.postDelayed(this.peekRunnable, 3000L);
        this.handler.post(this.updateRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activityHelper.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are cleared before unbinding so the service stops calling into a paused
        // activity. The service is bound only between onResume and onPause.
        AppService appService = this.appService;
        if (appService != null) {
            appService.aodController.updateListener = null;
            appService.notificationListener = null;
            unbindService(this.serviceConnection);
            this.appService = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isServiceRunning(this.context)) {
            // Binds only if the service is already running; 1 is Context.BIND_AUTO_CREATE.
            bindService(new Intent(this.context, AppService.class), this.serviceConnection, 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 5894 (0x1706) combines the system UI flags HIDE_NAVIGATION, FULLSCREEN, LAYOUT_STABLE,
        // LAYOUT_HIDE_NAVIGATION, LAYOUT_FULLSCREEN and IMMERSIVE_STICKY.
        getWindow().getDecorView().setSystemUiVisibility(5894);
        if (Build.VERSION.SDK_INT >= 28) {
            // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, available from API 28.
            getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
        }
        refreshScreen(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AodScreenFragment fragment = getCurrentScreenFragment();
        if (fragment != null) {
            fragment.onFocusChanged();
        }
        updateApplyButton();
    }

    public void openEdit(View view) {
        Intent intent = new Intent(this.context, AODScreenEditActivity.class);
        intent.putExtra("screenId", this.screens.get(this.screenPager.getCurrentItem()).id);
        // Request code 1 is matched in onActivityResult to reload the edited screen.
        startActivityForResult(intent, 1);
    }

    public void openSettings(View view) {
        startActivity(new Intent(this.context, AODSettingsActivity.class));
    }

    /**
     * Returns null when there is no adapter or the current index is past the fragment list.
     */
    public final AodScreenFragment getCurrentScreenFragment() {
        ScreenPagerAdapter adapter = (ScreenPagerAdapter) this.screenPager.getAdapter();
        AodScreenFragment fragment = null;
        if (adapter != null) {
            int currentItem = this.screenPager.getCurrentItem();
            if (adapter.fragments.size() > currentItem) {
                fragment = adapter.fragments.get(currentItem);
            }
        }
        return fragment;
    }

    /**
     * Shows the applied state only when SHOW_VIZ and SHOW_AOD are both on and the current screen
     * is the live one. Otherwise Apply stays enabled.
     */
    public final void updateApplyButton() {
        MaterialButton materialButton = (MaterialButton) findViewById(R.id.apply_btn);
        AodScreen screen = this.screens.get(this.screenPager.getCurrentItem());
        if (this.appPrefs.sharedPrefs.getBoolean("SHOW_VIZ", false) && this.appPrefs.sharedPrefs.getBoolean("SHOW_AOD", false) && screen.id == this.appPrefs.sharedPrefs.getInt("LIVE_SCREEN_ID", 0)) {
            materialButton.setIcon(null);
            materialButton.setText(R.string.applied_label);
            materialButton.setEnabled(false);
            return;
        }
        Context context = this.context;
        materialButton.setIcon(context.getDrawable(R.drawable.tick_icon_btn));
        materialButton.setText(R.string.apply_label);
        materialButton.setEnabled(true);
    }

    /**
     * The style argument is not read; the current fragment refreshes itself.
     */
    public final void refreshScreen(ScreenStyle style) {
        AodScreenFragment fragment = getCurrentScreenFragment();
        if (fragment != null) {
            fragment.refresh();
        }
    }
}
