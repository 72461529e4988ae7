/*
 * Runs the home screen, a swipeable pager of design previews whose buttons, background gradient,
 * group label and "new" badges follow the stored preferences, the design database, the billing
 * state and a bound service. onCreate migrates stored settings and built-in data when the stored
 * version marker differs from 50, seeds defaults on first launch, loads the design list and wires
 * the pager. Selecting a page drives pageChangeListener, which updates the visualizer and label
 * and marks the design as seen. paletteListener recolors the screen; it runs from onStart and,
 * between onResume and onPause, from the bound service's controller. Purchase callbacks refresh
 * the buttons and the ad state.
 */
package com.pelmetec.muvizedge.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import app.billing.AdManager;
import app.billing.AppUtils;
import app.billing.AudioVisualizer;
import app.billing.BillingManager;
import app.billing.ColorDatabase;
import app.billing.ServiceController;
import app.listeners.AppUpdateListener;
import app.listeners.BaseActivity;
import app.listeners.HomeActivityHolder;
import app.listeners.HomeBackgroundRunnable;
import app.model.StyleItem;
import app.model.anim.ColorPalette;
import app.overlay.ScreenStateManager;
import animation.indicator.EffectFactory;
import app.home.ui.MessagePromptManager;
import app.home.ui.PreviewPagerAdapter;

import com.google.android.material.button.MaterialButton;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.service.AppService;
import com.pelmetec.muvizedge.view.PaletteView;
import com.pelmetec.muvizedge.view.edgeviz.VizView;

import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;
import ru.tinkoff.scrollingpagerindicator.ViewPagerAttacher;

/**
 * Home screen
 */
public class HomeActivity extends BaseActivity {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Database wrapper for designs, palettes and screens; its db field is reassigned to a writable
     * or readable handle right before each direct query in this class.
     */
    public ColorDatabase rendererDb;
    /**
     * Palette last applied to the background; null until the first palette refresh, and compared
     * there so the background is only re-posted when the palette actually changes.
     */
    public ColorPalette currentPalette;
    /**
     * Designs backing the pager; pager positions index straight into this list, so after it is
     * replaced notifyPageSelected must run to resync the label, visualizer and buttons.
     */
    public List<StyleItem> renderers;
    /**
     * Set only while the service is connected; cleared on disconnect and in onPause.
     */
    public AppService appService;
    /**
     * Records that bindService was called in onResume so onPause unbinds exactly once per bind.
     */
    public boolean serviceBound;
    public BillingManager rendererManager;
    public MessagePromptManager statusUpdater;
    public AdManager settingsState;
    public VizView vizView;
    /**
     * Previous pager position since the last pause, or -1 when there is none; the group label
     * slide is skipped while it is -1.
     */
    public int lastPosition = -1;
    /**
     * Main-thread handler that delivers settingsObserver callbacks and the delayed design
     * selection in onActivityResult.
     */
    public final Handler handler = new Handler();
    /**
     * Updates the UI design when the palette changes
     */
    public final ScreenStateManager.DismissListener paletteListener = new ScreenStateManager.DismissListener() {
        @Override
        public void onDismiss() {
            // Called directly from onStart and by the service controller while bound; any
            // Throwable from these steps is swallowed so this callback cannot crash its caller.
            try {
                ((PaletteView) findViewById(R.id.palette)).setColors(AppUtils.loadColorPalette(appContext).palette);
                ColorPalette colorPalette = AppUtils.loadColorPalette(appContext);
                // Equality check keeps a repeated refresh with the same palette from re-posting
                // the background gradient.
                if (currentPalette == null || !currentPalette.equals(colorPalette)) {
                    currentPalette = colorPalette;
                    View bgView = findViewById(R.id.parent_bg);
                    int brightColor = AppUtils.getBrightestColor(colorPalette.palette);
                    // The two blends keep 8% and 6% of the brightest color, giving a near-black
                    // gradient; for example a channel of 200 becomes 16 and 12.
                    int blendedColor = ColorUtils.blendARGB(brightColor, Color.BLACK, 0.92F);
                    int endBlendedColor = ColorUtils.blendARGB(brightColor, Color.BLACK, 0.94F);
                    // Posted to the background view's queue instead of being applied inline.
                    bgView.post(new HomeBackgroundRunnable(HomeActivity.this, bgView, blendedColor, endBlendedColor));
                }
                // These run on every refresh, even when the palette is unchanged, so buttons,
                // visualizer theme and pending message stay current.
                updateCurrentButtons();
                vizView.refreshTheme();
                statusUpdater.showPendingMessage();
            } catch (final Throwable e) {
                // ignore
            }
        }
    };
    /**
     * Updates the UI design when the page/design changes
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Group name of the previously selected design; the label slides only when the group
        // differs from this.
        public String lastTitle;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position must be a valid index into renderers; for a null entry nothing is updated
            // except lastPosition.
            StyleItem styleItem = renderers.get(position);
            if (styleItem != null) {
                View groupNameLt = findViewById(R.id.group_name_lt);
                View newFlagImg = findViewById(R.id.new_identifier);
                String groupName = EffectFactory.getGroupName(styleItem.titleRes, appContext);
                TextView groupNameTv = findViewById(R.id.group_name);
                groupNameTv.setText(groupName);
                vizView.setRendererData(styleItem);
                updateCurrentButtons();
                // No slide on the first selection after a pause or launch, because lastPosition is
                // -1 then.
                if (lastPosition >= 0) {
                    if (lastTitle != null && !lastTitle.equals(groupName)) {
                        // Moving forward shifts the label 50 px right, then animates it back left
                        // so new text appears to enter from the right; for example going from 2 to
                        // 3 sets x+50 and animates by -50. Moving back mirrors this.
                        if (position > lastPosition) {
                            groupNameLt.setX(groupNameLt.getX() + 50);
                            groupNameLt.animate().translationXBy(-50)
                                    .setInterpolator(new DecelerateInterpolator())
                                    .start();
                        } else {
                            groupNameLt.setX(groupNameLt.getX() - 50);
                            groupNameLt.animate().translationXBy(50)
                                    .setInterpolator(new DecelerateInterpolator())
                                    .start();
                        }
                    }
                }
                // mark the selected design as seen
                rendererDb.db = rendererDb.dbHelper.getWritableDatabase();
                styleItem.isSeen = true;
                ContentValues values = new ContentValues();
                // Seen flag is stored as 1 or 0 with a timestamp, in the row whose renderer_id
                // equals styleId; if no row matches, nothing is updated.
                values.put("is_seen", styleItem.isSeen ? 1 : 0);
                values.put("last_updated", System.currentTimeMillis());
                rendererDb.db.update("renderer_data_tbl", values, "renderer_id= ?",
                        new String[]{String.valueOf(styleItem.styleId)});
                rendererDb.db = rendererDb.dbHelper.getReadableDatabase();
                // Counts every design row still unseen (null or 0), not just the current one, so
                // the badge stays visible until all designs have been selected at least once.
                Cursor cursor = rendererDb.db.query("renderer_data_tbl", null, "is_seen IS NULL OR is_seen= ?",
                        new String[]{String.valueOf(0)}, null, null, null);
                boolean hasUnviewed = cursor.getCount() > 0;
                cursor.close();
                if (hasUnviewed) newFlagImg.setVisibility(View.VISIBLE);
                else newFlagImg.setVisibility(View.GONE);
                // Remembered only for non-null items, so a null entry does not reset the slide
                // comparison.
                lastTitle = groupName;
            }
            lastPosition = position;
        }
    };
    /**
     * Updates the UI design when the user purchases/removes a design.
     */
    public final BillingManager.PurchaseListener designListener = new BillingManager.PurchaseListener() {

        // Both callbacks do the same work: refresh the buttons, block ads once any SKU is
        // purchased, then reload the interstitial so the load sees the new flag.
        @Override
        public void onAccessChanged() {
            updateCurrentButtons();
            settingsState.adBlocked = !AppUtils.isEmptyCollection(BillingManager.purchasedSkus);
            settingsState.loadInterstitialAd();
        }

        @Override
        public void onSkuAccessChanged(String sku) {
            updateCurrentButtons();
            settingsState.adBlocked = !AppUtils.isEmptyCollection(BillingManager.purchasedSkus);
            settingsState.loadInterstitialAd();
        }
    };
    /**
     * Registered in onCreate for all system settings, including descendant URIs, and unregistered
     * in onDestroy; any change re-evaluates the pending message.
     */
    public final ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            statusUpdater.showPendingMessage();
        }
    };
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Hands paletteListener to the service controller so palette changes made through the
            // service refresh this screen; onPause clears it again.
            appService = ((AppService.LocalBinder) iBinder).getService();
            appService.controller.actionListener = paletteListener;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            appService = null;
        }
    };

    /**
     * Builds a SELECT_CONTENT analytics event for a design: its id, its display name from the
     * cached effect, its group name as category, and whether it was applied as "true" or "false".
     */
    public static void logApplyEvent(HomeActivity activity, StyleItem item, boolean selected) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "apply_design");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(item.styleId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.appContext.getString(EffectFactory.getCachedEffect(item.styleId).nameResId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, EffectFactory.getGroupName(item.titleRes, activity.appContext));
        bundle.putString("item_applied", String.valueOf(selected));
        FirebaseAnalytics.getInstance(activity.appContext).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public final void updateButtons(View view, StyleItem styleItem) {
        // Returns early for a null page view or item, for example when the current page has no
        // view yet.
        if (view == null || styleItem == null) return;
        ColorPalette palette = AppUtils.loadColorPalette(appContext);
        int brightColor = AppUtils.getBrightestColor(palette.palette);
        // appliedColor keeps 40% of the color for the disabled "applied" state and activeColor
        // keeps 70% for active buttons, e.g. a channel of 200 becomes 80 and 140.
        int appliedColor = ColorUtils.blendARGB(brightColor, Color.BLACK, 0.60f);
        int activeColor = ColorUtils.blendARGB(brightColor, Color.BLACK, 0.30f);
        MaterialButton editBtn = view.findViewById(R.id.edit_btn);
        MaterialButton applyBtn = view.findViewById(R.id.apply_btn);
        editBtn.getBackground().setTint(activeColor);
        // A design counts as applied only when the visualizer is enabled and it is the live
        // renderer; both keys default to off and 0.
        if (prefs.sharedPreferences.getBoolean("SHOW_VIZ", false)
                && prefs.sharedPreferences.getInt("LIVE_RENDERER_ID", 0) == styleItem.styleId) {
            applyBtn.getBackground().setTint(appliedColor);
            applyBtn.setIcon(null);
            applyBtn.setText(R.string.applied_label);
            applyBtn.setEnabled(false);
        } else {
            applyBtn.getBackground().setTint(activeColor);
            applyBtn.setIcon(getDrawable(R.drawable.tick_icon_btn));
            applyBtn.setText(R.string.apply_label);
            applyBtn.setEnabled(true);
        }
        // Overrides the icon in either branch above with a star when the design is supported but
        // its pack is not owned; the check waits until billing is no longer connecting.
        if (!rendererManager.isConnecting && EffectFactory.isSupported(styleItem.styleId) && !rendererManager.hasAccess(EffectFactory.getPackName(styleItem.titleRes))) {
            applyBtn.setIcon(getDrawable(R.drawable.star_icon_btn));
            applyBtn.getIcon().setTint(ContextCompat.getColor(appContext, R.color.white));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 reloads the design list, request 2 (from openDesigns) selects the returned
        // design and re-queries purchases, both only on RESULT_OK; request 3 is handled for any
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                renderers = rendererDb.loadStyles();
                notifyPageSelected();
            } else if (requestCode == 2) {
                if (data != null) {
                    // Selection is posted 100 ms later on the handler, not done inline; the
                    // returned design is read from the "rendererData" extra.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StyleItem item = (StyleItem) data.getSerializableExtra("rendererData");
                            selectRenderer(item);
                        }
                    }, 100);
                }
                rendererManager.queryPurchases();
            }
        }
        if (requestCode == 3) {
            // Stamping the time here pushes the daily update check in onCreate back a full day.
            putLong("LAST_UPDATE_CHECK", System.currentTimeMillis());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first moves the pager to the live design and consumes the press; only when it is
        // already shown does the activity close. indexOf uses equals, so this works only if a
        // StyleItem built from just the id equals the list entry.
        if (!selectRenderer(new StyleItem(prefs.sharedPreferences.getInt("LIVE_RENDERER_ID", 0)))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the required permissions no layout or fields are set up; onStart, onResume and
        // onPause check for this before touching views or the database.
        if (!AppUtils.hasRequiredPermissions(appContext)) {
            return;
        }
        setContentView(R.layout.activity_home);
        rendererDb = new ColorDatabase(appContext);
        statusUpdater = new MessagePromptManager(this);
        // Observer is registered before the migration so later system setting changes refresh the
        // message prompt.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        settingsState = new AdManager(appContext);
        // Migration runs whenever the stored marker differs from 50. A fresh install (0) only
        // records FIRST_VERSION; otherwise each threshold applies cumulatively, so a stored 40
        // runs the below-44 and below-48 resets but not the below-34 one.
        if (prefs.sharedPreferences.getInt("CURRENT_VERSION", 0) != 50) {
            if (prefs.sharedPreferences.getInt("CURRENT_VERSION", 0) < 1) {
                putLong("FIRST_VERSION", 50);
            } else {
                // On Android R and later, every upgrade turns off hiding on fullscreen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    putBoolean("HIDE_ON_FULLSCREEN", false);
                }
                if (prefs.sharedPreferences.getInt("CURRENT_VERSION", 0) < 34) {
                    // reset all keep on changes
                    putBoolean("KEEP_SCREEN_ON", false);
                    putBoolean("SHOW_AOD", true);
                    putBoolean("AOD_FINGERPRINT_CLOSE", false);
                    putInt("AOD_TIMEOUT", 30);
                }
                if (prefs.sharedPreferences.getInt("CURRENT_VERSION", 0) < 44) {
                    // reset aod settings of older versions
                    putInt("AOD_SHOW_ON", 3);
                    putInt("AOD_BRIGHTNESS", 60);
                    putInt("AOD_CONTROLS_TIMEOUT", 30);
                    putInt("AOD_BATTERY_STATUS", 1);
                    putBoolean("AOD_LIGHT_ON_MUSIC", true);
                }
                if (prefs.sharedPreferences.getInt("CURRENT_VERSION", 0) < 48) {
                    putInt("AOD_TAP_CLOSE_ON", 4);
                }
            }
            // Marker is written before the data refresh; each listed renderer and the two AOD
            // screens are read by id and passed back to their update methods.
            putInt("CURRENT_VERSION", 50);
            rendererDb.updateRenderer(rendererDb.getRenderer(12));
            rendererDb.updateRenderer(rendererDb.getRenderer(11));
            rendererDb.updateRenderer(rendererDb.getRenderer(13));
            rendererDb.updateRenderer(rendererDb.getRenderer(14));
            rendererDb.updateRenderer(rendererDb.getRenderer(15));
            rendererDb.updateRenderer(rendererDb.getRenderer(16));
            rendererDb.updateRenderer(rendererDb.getRenderer(2));
            rendererDb.updateRenderer(rendererDb.getRenderer(1));
            rendererDb.updateRenderer(rendererDb.getRenderer(9));
            rendererDb.updateRenderer(rendererDb.getRenderer(10));
            rendererDb.updateRenderer(rendererDb.getRenderer(3));
            rendererDb.updateRenderer(rendererDb.getRenderer(4));
            rendererDb.updateRenderer(rendererDb.getRenderer(7));
            rendererDb.updateRenderer(rendererDb.getRenderer(8));
            rendererDb.updateRenderer(rendererDb.getRenderer(17));
            rendererDb.updateRenderer(rendererDb.getRenderer(6));
            rendererDb.updateRenderer(rendererDb.getRenderer(5));
            rendererDb.updateAodScreen(rendererDb.getScreenItem(1));
            rendererDb.updateAodScreen(rendererDb.getScreenItem(2));
            // replace the built-in palettes
            rendererDb.db = rendererDb.dbHelper.getWritableDatabase();
            // Non-user palettes (is_user 0) are deleted before the built-ins are re-added, so
            // palettes saved by the user survive and repeated migrations do not duplicate the
            // built-ins.
            rendererDb.db.delete("color_data_tbl", "is_user= ?", new String[]{String.valueOf(0)});
            // Twenty-two three-color palettes are added, each with the flag false.
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#0800FF"), Color.parseColor("#2E3EFF"),
                    Color.parseColor("#0098FF")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#640012"), Color.parseColor("#860018"),
                    Color.parseColor("#EA0015")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#FF00FB"), Color.parseColor("#A700FF"),
                    Color.parseColor("#6300FF")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#08FF00"), Color.parseColor("#58FF46"),
                    Color.parseColor("#00FF98")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#F0D088"), Color.parseColor("#304808"),
                    Color.parseColor("#F0E010")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#F73859"), Color.parseColor("#404B69"),
                    Color.parseColor("#283149")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#FFBC0A"), Color.parseColor("#EC7D10"),
                    Color.parseColor("#FC2F00")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#2AE8DE"), Color.parseColor("#1592E4"),
                    Color.parseColor("#6426D0")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#49008A"), Color.parseColor("#FF4B55"),
                    Color.parseColor("#0091CD")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#F08830"), Color.parseColor("#322E7E"),
                    Color.parseColor("#E05850")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#ADADBE"), Color.parseColor("#304050"),
                    Color.parseColor("#688098")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#868A3F"), Color.parseColor("#004858"),
                    Color.parseColor("#6A9B63")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#F88828"), Color.parseColor("#4A4A4A"),
                    Color.parseColor("#F87820")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#F07050"), Color.parseColor("#0042C8"),
                    Color.parseColor("#00E8C0")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#4453EB"), Color.parseColor("#21525A"),
                    Color.parseColor("#C8EE28")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#C44995"), Color.parseColor("#1F5874"),
                    Color.parseColor("#85B9C9")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#D8F0F0"), Color.parseColor("#104860"),
                    Color.parseColor("#F0E810")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#D9D627"), Color.parseColor("#14DECA"),
                    Color.parseColor("#9347C4")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#90D0F8"), Color.parseColor("#5255B4"),
                    Color.parseColor("#D84010")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#708890"), Color.parseColor("#133244"),
                    Color.parseColor("#E00000")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#00A8D8"), Color.parseColor("#0079B0"),
                    Color.parseColor("#C00045")}), false);
            rendererDb.addPalette(new ColorPalette(new int[]{Color.parseColor("#053B52"), Color.parseColor("#EF4C1E"),
                    Color.parseColor("#F9BD2D")}), false);
        }
        // First-launch defaults; the flag is flipped first so this block runs once. Visualizer and
        // AOD start enabled with live renderer 2 and screen 1.
        if (prefs.sharedPreferences.getBoolean("IS_FIRST_LAUNCH", true)) {
            putBoolean("IS_FIRST_LAUNCH", false);
            putBoolean("SHOW_VIZ", true);
            putBoolean("HIDE_ON_FULLSCREEN", false);
            putBoolean("HIDE_ON_POWER_SAVE", false);
            putBoolean("IS_DIM_BG", true);
            putBoolean("KEEP_SCREEN_ON", false);
            putBoolean("SHOW_AOD", true);
            putBoolean("AOD_FINGERPRINT_CLOSE", false);
            putInt("AOD_TIMEOUT", 30);
            putInt("AOD_BRIGHTNESS", 60);
            putInt("DIM_PERCENT", 60);
            putLong("DIM_BG_IN_MS", 10000);
            putLong("FIRST_RATING_TIME", System.currentTimeMillis());
            putLong("FIRST_INSTALL_TIME", System.currentTimeMillis());
            putInt("LIVE_RENDERER_ID", 2);
            putInt("LIVE_SCREEN_ID", 1);
            putInt("AOD_SHOW_ON", 1);
            putInt("AOD_CONTROLS_TIMEOUT", 30);
            putInt("AOD_BATTERY_STATUS", 2);
            putBoolean("AOD_LIGHT_ON_MUSIC", true);
            putInt("AOD_TAP_CLOSE_ON", 4);
            // Notification channels exist only on Android O and later; if creating the channel
            // with unspecified importance throws, it is created again with minimum importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                try {
                    NotificationChannel channel = new NotificationChannel("app_active_channel",
                            "App Active",
                            NotificationManager.IMPORTANCE_UNSPECIFIED);
                    channel.setShowBadge(false);
                    notificationManager.createNotificationChannel(channel);
                } catch (Exception e) {
                    NotificationChannel channel = new NotificationChannel("app_active_channel",
                            "App Active",
                            NotificationManager.IMPORTANCE_MIN);
                    channel.setShowBadge(false);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
        // Losing usage access clears the per-app selection, and a disabled notification listener
        // turns off the album-color and media-app options.
        if (!AppUtils.hasUsageAccess(appContext)) {
            putBoolean("IS_APPS_SELECTED", false);
            prefs.putStringList("SHOW_ON_PKGS", new ArrayList<>());
        }
        if (!AppUtils.isNotificationListenerEnabled(appContext)) {
            putBoolean("USE_ALBUM_COLORS", false);
            putBoolean("IS_ONLY_MEDIA_APPS", false);
        }
        // store the current launcher packages
        prefs.putStringList("LAUNCHER_PKGS", AppUtils.getHomeLauncherPackages(appContext));
        // reset status of showing aod screen
        putBoolean("AOD_SHOWN", false);
        // Designs must be loaded before the billing listener or the pager adapter can read them.
        renderers = rendererDb.loadStyles();
        // Initialize BillingManager
        rendererManager = new BillingManager(this, designListener);
        ServiceController.getInstance(appContext).start();
        vizView = findViewById(R.id.viz_view);
        vizView.setZOrderOnTop(true);
        ViewPager pager = findViewById(R.id.design_pager);
        // Bottom padding is replaced by the navigation bar height so pages clear the bar; the
        // other paddings are kept.
        pager.setPadding(pager.getPaddingLeft(), pager.getPaddingTop(), pager.getPaddingRight(), AppUtils.getNavigationBarHeight(appContext));
        ScrollingPagerIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter(this, renderers, new HomeActivityHolder(this));
        // Removing before adding keeps the listener from being registered twice on the same pager.
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);
        dotsIndicator.attachToPager(pager, new ViewPagerAttacher());
        // Opens on the stored selected design; indexOf gives -1 if it is not in the list.
        pager.setCurrentItem(renderers.indexOf(rendererDb.getSelectedStyle()));
        // Called directly because setCurrentItem does not fire onPageSelected when the position
        // does not change, for example staying at 0.
        notifyPageSelected();
        updateCurrentButtons();
        long currentTime = System.currentTimeMillis();
        long lastUpdateCheck = prefs.sharedPreferences.getLong("LAST_UPDATE_CHECK", 0L);
        // check for app updates at most once a day
        if (currentTime > lastUpdateCheck + DateUtils.DAY_IN_MILLIS) {
            AppUpdateManager manager = AppUpdateManagerFactory.create(appContext);
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            task.addOnSuccessListener(new AppUpdateListener(this, manager));
        }
        // The launching intent goes through the same path as later intents, so an "openDesign"
        // extra also works on a cold start.
        onNewIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(settingsObserver);
        if (rendererManager != null) {
            rendererManager.disconnect();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean shouldOpenDesigns = intent.getBooleanExtra("openDesign", false);
        if (shouldOpenDesigns) {
            // Extra is reset on the intent so later reads of the same intent do not reopen the
            // designs screen.
            intent.putExtra("openDesign", false);
            openDesigns(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //reset page change to allow next time tracking from first
        lastPosition = -1;
        // Null checks cover the case where onCreate returned early for missing permissions.
        if (vizView != null) {
            vizView.stopRendering(false);
        }
        if (appService != null) {
            // Listener is detached before the reference is dropped so the service controller stops
            // calling into this paused screen.
            appService.controller.actionListener = null;
            appService = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (vizView != null) {
            // Random mode is set before rendering starts.
            vizView.setForceRandom(true);
            vizView.startRendering();
        }
        if (AppUtils.hasRequiredPermissions(appContext)) {
            // Bound only with permissions, matching onCreate; serviceBound is set whatever
            // bindService returns, so onPause always unbinds after this.
            bindService(new Intent(appContext, AppService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
        // Resyncs the label, visualizer and badge with the current page on every resume.
        notifyPageSelected();
        AppUtils.sendActionWithData(appContext, 3, true, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visualizer service is started in every case; the palette and badge refresh below only
        // run with permissions.
        AppUtils.startVisualizerService(appContext);
        if (AppUtils.hasRequiredPermissions(appContext)) {
            // Runs the palette refresh directly because the service may not be bound yet.
            paletteListener.onDismiss();
            View aodNewIdentifier = findViewById(R.id.new_aod_identifier);
            rendererDb.db = rendererDb.dbHelper.getReadableDatabase();
            // Same unseen query as for designs, over the AOD screen table, controlling the AOD
            // "new" badge.
            Cursor cursor = rendererDb.db.query("aod_screen_data_tbl", null, "is_seen IS NULL OR is_seen= ?",
                    new String[]{String.valueOf(0)}, null, null, null);
            boolean hasUnviewed = cursor.getCount() > 0;
            cursor.close();
            if (hasUnviewed) aodNewIdentifier.setVisibility(View.VISIBLE);
            else aodNewIdentifier.setVisibility(View.GONE);
        }
        AudioVisualizer.getInstance(appContext).resume();
    }

    public void openAODScreens(View view) {
        Intent intent = new Intent(appContext, AODScreensActivity.class);
        // Passes the design currently shown in the pager.
        intent.putExtra("rendererData", getSelectedRenderer());
        startActivity(intent);
    }

    public void openColor(View view) {
        Intent intent = new Intent(appContext, ColorActivity.class);
        // Same handoff of the shown design as for the AOD screens.
        intent.putExtra("rendererData", getSelectedRenderer());
        startActivity(intent);
    }

    /**
     * Show all available designs for shuffle
     *
     * @param view the context view
     */
    public void openDesigns(View view) {
        Intent intent = new Intent(appContext, DesignsActivity.class);
        // Clears activities above an existing DesignsActivity; request code 2 is what
        // onActivityResult uses to select the design returned from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rendererData", getSelectedRenderer());
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.move_in_from_top, 0);
    }

    /**
     * Opens the settings screen
     *
     * @param view the context view
     */
    public void openSettings(View view) {
        startActivity(new Intent(appContext, SettingsActivity.class));
    }

    /**
     * Get the currently shown design for home.
     *
     * @return the shown renderer at home
     */
    public final StyleItem getSelectedRenderer() {
        ViewPager pager = findViewById(R.id.design_pager);
        // Needs the pager to exist and renderers to hold the current index; otherwise this throws.
        return renderers.get(pager.getCurrentItem());
    }

    public final void notifyPageSelected() {
        ViewPager pager = findViewById(R.id.design_pager);
        // Null when onCreate returned before setContentView.
        if (pager != null) {
            pageChangeListener.onPageSelected(pager.getCurrentItem());
        }
    }

    /**
     * Shuffle to a design if it is not already on view.
     *
     * @param item design to change
     * @return true if the pager was moved to the design
     */
    public final boolean selectRenderer(StyleItem item) {
        ViewPager pager = findViewById(R.id.design_pager);
        // indexOf relies on StyleItem equality; returns true only when the pager actually moves,
        // which lets onBackPressed decide whether to consume the press.
        int pos = renderers.indexOf(item);
        if (pos != pager.getCurrentItem()) {
            pager.setCurrentItem(pos, true);
            return true;
        }
        return false;
    }

    /**
     * Updates the buttons of the currently shown page.
     */
    public final void updateCurrentButtons() {
        ViewPager pager = findViewById(R.id.design_pager);
        if (pager != null) {
            // Page views are found by tag "view" plus position, for example "view3"; if none
            // matches, updateButtons gets null and returns.
            StringBuilder sb = new StringBuilder("view");
            sb.append(pager.getCurrentItem());
            View view = pager.findViewWithTag(sb.toString());
            updateButtons(view, renderers.get(pager.getCurrentItem()));
        }
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns only after the write, so values are on disk
        // before the next step; the same holds for putInt and putLong below.
        editor.commit();
    }

    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
