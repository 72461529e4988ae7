/*
 * Robolectric tests for the Home screen, each reaching Home the way the app does: startHome grants
 * audio and overlay permissions, marks the start screen as shown, wires bindService to a real
 * AppService binder and follows PermissionActivity's hand-over intent. serviceActions drains the
 * intents sent to AppService, so each call only sees what was sent since the previous one. page
 * scrolls the design pager to a style id and returns that page's view. The tests then drive design
 * swiping, applying, editing, menu navigation, palette repainting, the message strip, in-app
 * updates and foreground reporting. State shared with the app goes through the MUVIZ_EDGE_PREF
 * preferences, set before startHome where Home reads it on start.
 */
package com.ranjeets.edgeanime;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.billing.AppUtils;
import app.billing.AudioVisualizer;
import app.listeners.AppUpdateListener;
import app.model.StyleItem;
import app.model.anim.ColorPalette;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.pelmetec.muvizedge.activity.AODScreensActivity;
import com.pelmetec.muvizedge.activity.ColorActivity;
import com.pelmetec.muvizedge.activity.DesignsActivity;
import com.pelmetec.muvizedge.activity.EditActivity;
import com.pelmetec.muvizedge.activity.HomeActivity;
import com.pelmetec.muvizedge.activity.PermissionActivity;
import com.pelmetec.muvizedge.activity.SettingsActivity;
import com.pelmetec.muvizedge.service.AppService;
import com.pelmetec.muvizedge.view.PaletteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen jobs (issue 7), each driven from the app's start (PermissionActivity with both permissions granted). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Grants both permissions, passes the start screen and follows PermissionActivity to Home. */
    static ActivityController<HomeActivity> startHome() {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission is not a runtime grant, so it is set through
        // ShadowSettings.setCanDrawOverlays on the next line instead.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // commit rather than apply, so the flag is written before PermissionActivity reads it.
        app.getSharedPreferences("MUVIZ_EDGE_PREF", 0).edit().putBoolean("IS_STARTED_SHOWN", true).commit();
        // bindService hands Home the service's own binder, as the system would
        AppService service = Robolectric.buildService(AppService.class).create().get();
        // Every bindService to AppService now gets this created service's binder, so Home talks to
        // a live service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class), service.onBind(null));
        PermissionActivity perm = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(perm).getNextStartedActivity();
        // Checks that PermissionActivity moved on to Home instead of asking for anything.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Runs tasks Home posted during setup, such as service binding callbacks, before the test
        // starts.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The action types (with state) AppService was sent since the last call. */
    static List<String> serviceActions() {
        // Each entry is the actionType extra, with ":" and actionState added when that extra is
        // present: action 3 with state true gives "3:true", and an intent without actionType gives
        // "0".
        List<String> actions = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            actions.add(i.getIntExtra("actionType", 0) + (i.hasExtra("actionState") ? ":" + i.getBooleanExtra("actionState", false) : ""));
        }
        return actions;
    }

    static View page(HomeActivity home, int styleId) {
        ViewPager pager = home.findViewById(R.id.design_pager);
        // indexOf matches through StyleItem.equals, so a fresh StyleItem built from the id has to
        // compare equal to the listed one.
        pager.setCurrentItem(home.renderers.indexOf(new StyleItem(styleId)));
        ShadowLooper.idleMainLooper();
        // Pages are tagged "view" plus their position, so the current page's view is found by tag.
        return pager.findViewWithTag("view" + pager.getCurrentItem());
    }

    @Test
    public void swipeShowsDesignAndMarksItSeen() {
        HomeActivity home = startHome().get();
        ViewPager pager = home.findViewById(R.id.design_pager);
        // Wraps to 0 past the last design, e.g. with 10 designs and current item 9 the next is (9
        // + 1) % 10 = 0.
        int next = (pager.getCurrentItem() + 1) % home.renderers.size();
        pager.setCurrentItem(next);
        StyleItem item = home.renderers.get(next);
        // Reads is_seen straight from the renderer table to prove the swipe was stored, not just
        // shown.
        Cursor c = home.rendererDb.dbHelper.getReadableDatabase().query("renderer_data_tbl", new String[]{"is_seen"},
                "renderer_id= ?", new String[]{String.valueOf(item.styleId)}, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        assertEquals(animation.indicator.EffectFactory.getGroupName(item.titleRes, home),
                ((TextView) home.findViewById(R.id.group_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_identifier).getVisibility());
        // once every design was shown, the "new" badge goes
        for (int i = 0; i < home.renderers.size(); i++) pager.setCurrentItem(i);
        assertEquals(View.GONE, home.findViewById(R.id.new_identifier).getVisibility());
    }

    @Test
    public void applyMakesFreeDesignLiveAndLockedOneOpensDesigns() {
        HomeActivity home = startHome().get();
        SharedPreferences prefs = home.prefs.sharedPreferences;
        // The three flags are cleared first so the assertions below prove that Apply turned them
        // on.
        prefs.edit().putBoolean("SHOW_VIZ", false).putBoolean("SHOW_AOD", false).putBoolean("SHOW_OVERLAY", false).commit();
        // Drains service intents sent during start-up, so the next check sees only what Apply
        // sent.
        serviceActions();
        View free = page(home, 3);
        free.findViewById(R.id.apply_btn).performClick();
        assertEquals(3, prefs.getInt("LIVE_RENDERER_ID", 0));
        assertTrue(prefs.getBoolean("SHOW_VIZ", false));
        assertTrue(prefs.getBoolean("SHOW_AOD", false));
        assertTrue(serviceActions().contains("6"));
        assertEquals(home.getString(R.string.applied_label), ((TextView) free.findViewById(R.id.apply_btn)).getText().toString());
        // design 1 is in the lines pack, which billing reports as not bought
        page(home, 1).findViewById(R.id.apply_btn).performClick();
        assertEquals(DesignsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The locked design opens Designs and leaves the live id at 3.
        assertEquals(3, prefs.getInt("LIVE_RENDERER_ID", 0));
    }

    @Test
    public void editOpensEditorAndReloadsOnOk() {
        HomeActivity home = startHome().get();
        page(home, 5).findViewById(R.id.edit_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(5, edit.intent.getIntExtra("rendererId", 0));
        assertEquals(1, edit.requestCode);
        List<StyleItem> before = home.renderers;
        // RESULT_OK from request 1 must make Home build a new renderers list; assertNotSame checks
        // the list object changed, not its content.
        shadowOf(home).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertNotSame(before, home.renderers);
    }

    @Test
    public void menuButtonsOpenTheirScreensAndBackReturnsToLiveDesign() {
        HomeActivity home = startHome().get();
        ShadowActivity shadow = shadowOf(home);
        home.openColor(null);
        Intent color = shadow.getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), color.getComponent().getClassName());
        // Home passes its design to the colour screen in the rendererData extra.
        assertTrue(color.hasExtra("rendererData"));
        home.openAODScreens(null);
        assertEquals(AODScreensActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.openSettings(null);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.openDesigns(null);
        ShadowActivity.IntentForResult designs = shadow.getNextStartedActivityForResult();
        // Designs is opened for result with request code 2, and its RESULT_OK intent carries the
        // chosen StyleItem.
        assertEquals(2, designs.requestCode);
        // a design picked in Designs is scrolled to
        shadow.receiveResult(designs.intent, Activity.RESULT_OK, new Intent().putExtra("rendererData", new StyleItem(9)));
        // The scroll to the picked design is posted, so the looper is run 200 ms forward before
        // the pager is read.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pager = home.findViewById(R.id.design_pager);
        assertEquals(9, home.renderers.get(pager.getCurrentItem()).styleId);
        // Back first returns to the live design, then leaves
        home.onBackPressed();
        // The first Back scrolls back to LIVE_RENDERER_ID without finishing; only the second Back
        // finishes Home.
        assertEquals(home.prefs.sharedPreferences.getInt("LIVE_RENDERER_ID", 0), home.renderers.get(pager.getCurrentItem()).styleId);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void paletteChangeRepaintsBackgroundDotsAndButtons() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        ColorPalette red = new ColorPalette(new int[]{Color.RED, Color.rgb(200, 0, 0), Color.rgb(120, 0, 0)});
        // Saving the colours alone does not repaint Home; the lifecycle cycle below makes Home
        // reload the palette as it resumes.
        AppUtils.saveColors(home, red);
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(red, home.currentPalette);
        assertArrayEquals(red.palette, ((PaletteView) home.findViewById(R.id.palette)).colors);
        GradientDrawable bg = (GradientDrawable) home.findViewById(R.id.parent_bg).getBackground();
        // The background's first gradient colour is red blended 92% towards black: ColorUtils
        // gives a red channel of 255 × 0.08 = 20.4, truncated to 20, on full alpha.
        assertEquals(androidx.core.graphics.ColorUtils.blendARGB(Color.RED, Color.BLACK, 0.92F), bg.getColors()[0]);
    }

    @Test
    public void messageStripShowsNoDataThenEnjoyPromptLeadingToFeedback() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MUVIZ_EDGE_PREF", 0).edit().putBoolean("IS_FIRST_LAUNCH", false).putBoolean("SHOW_VIZ", true)
                .putLong("FIRST_RATING_TIME", System.currentTimeMillis() - 37 * 3600000L).commit();
        HomeActivity home = startHome().get();
        ViewGroup strip = home.findViewById(R.id.msg_container_lt);
        // no audio data yet: after 2 s the no-data message
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The message is stored as HTML, so tags are stripped with the regex before comparing to
        // the view's plain text.
        assertEquals(home.getString(R.string.no_data_access_msg).replaceAll("<[^>]*>", ""),
                ((TextView) strip.findViewById(R.id.msg_view)).getText().toString());
        // data arrives: "Enjoying the app?"
        AudioVisualizer.getInstance(app).stalled = false;
        home.statusUpdater.showPendingMessage();
        assertEquals(home.getString(R.string.enjoy_app_msg), ((TextView) strip.findViewById(R.id.msg_view)).getText().toString());
        // "Not really" on the enjoy prompt turns into the feedback prompt, whose positive button
        // starts an ACTION_SENDTO intent and sets IS_FEEDBACK_SHOWN.
        strip.findViewById(R.id.neg_btn_tv).performClick();
        assertEquals(home.getString(R.string.give_fb_msg), ((TextView) strip.findViewById(R.id.msg_view)).getText().toString());
        strip.findViewById(R.id.pos_btn_tv).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(home.prefs.sharedPreferences.getBoolean("IS_FEEDBACK_SHOWN", false));
    }

    @Test
    public void messageStripRatingAndPartnerUpdatePrompts() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.perfectapps.muviz";
        partner.versionCode = 100;
        // Installs the partner package at version code 100 in the shadow package manager, so Home
        // sees it as present; feedback is marked done so the strip skips those prompts.
        shadowOf(app.getPackageManager()).installPackage(partner);
        app.getSharedPreferences("MUVIZ_EDGE_PREF", 0).edit().putBoolean("IS_FIRST_LAUNCH", false).putBoolean("SHOW_VIZ", true)
                .putBoolean("IS_FEEDBACK_SHOWN", true).putBoolean("FEEDBACK_STATUS", true).commit();
        HomeActivity home = startHome().get();
        AudioVisualizer.getInstance(app).stalled = false;
        home.statusUpdater.showPendingMessage();
        ViewGroup strip = home.findViewById(R.id.msg_container_lt);
        assertEquals(home.getString(R.string.dont_show_again_label), ((TextView) strip.findViewById(R.id.neg_btn_tv)).getText().toString());
        strip.findViewById(R.id.neg_btn_tv).performClick();
        // The negative button, labelled "don't show again", stores IS_UPDATE_NAVBAR_SHOWN.
        assertTrue(home.prefs.sharedPreferences.getBoolean("IS_UPDATE_NAVBAR_SHOWN", false));
        // 36 h after FIRST_RATING_TIME the rating prompt: "Ok sure" asks play-core for the in-app review
        home.prefs.sharedPreferences.edit().putLong("FIRST_RATING_TIME", 0L).commit();
        home.statusUpdater.showPendingMessage();
        assertEquals(home.getString(R.string.rate_on_msg), ((TextView) strip.findViewById(R.id.msg_view)).getText().toString());
        strip.findViewById(R.id.pos_btn_tv).performClick();
        // The review request completes through posted work, so the looper is idled before
        // RATING_STATUS is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.prefs.sharedPreferences.getBoolean("RATING_STATUS", false));
    }

    @Test
    public void translationPromptAndSettingsRowOpenTheTranslationPage() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0);
        prefs.edit().putBoolean("IS_FIRST_LAUNCH", false).putBoolean("SHOW_VIZ", true).putBoolean("IS_FEEDBACK_SHOWN", true)
                .putLong("FIRST_INSTALL_TIME", System.currentTimeMillis() - 2 * 3600000L).commit();
        String url = app.getString(R.string.translation_url);
        String prompt = app.getString(R.string.support_translation_msg).replaceAll("<[^>]*>", "");
        HomeActivity home = startHome().get();
        AudioVisualizer.getInstance(app).stalled = false;
        ViewGroup strip = home.findViewById(R.id.msg_container_lt);
        for (int button : new int[]{R.id.pos_btn_tv, R.id.neg_btn_tv}) {
            // Reset each round so the translation prompt shows again for the second button.
            prefs.edit().putBoolean("IS_TRANSLATION_SHOWN", false).commit();
            home.statusUpdater.showPendingMessage();
            assertEquals(prompt, ((TextView) strip.findViewById(R.id.msg_view)).getText().toString());
            strip.findViewById(button).performClick();
            assertTrue(prefs.getBoolean("IS_TRANSLATION_SHOWN", false));
        }
        // "Ok sure" opened the page; "Not really" went on to the next message
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
        // After "Not really" the strip has moved on, so it no longer shows the translation prompt.
        assertFalse(prompt.equals(((TextView) strip.findViewById(R.id.msg_view)).getText().toString()));

        home.openSettings(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Settings shows a translation row that opens the same URL.
        View row = settings.findViewById(R.id.translation_lt);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckStartsFlexibleFlowAndCompletesDownloadedUpdate() {
        HomeActivity home = startHome().get();
        FakeAppUpdateManager manager = new FakeAppUpdateManager(home);
        // The fake reports an update available with version code 60, and its info is handed to
        // AppUpdateListener as a real update check would.
        manager.setUpdateAvailable(60);
        manager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateListener(home, manager));
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isConfirmationDialogVisible());
        manager.userAcceptsUpdate();
        manager.downloadStarts();
        // Accepting, then starting and finishing the download drives the flexible flow to the
        // point where the listener shows the install splash.
        manager.downloadCompletes();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isInstallSplashScreenVisible());
        // the result of request 3 closes the daily window
        home.onActivityResult(3, Activity.RESULT_CANCELED, null);
        // LAST_UPDATE_CHECK being above 0 shows that request 3's result stored when the check ran.
        assertTrue(home.prefs.sharedPreferences.getLong("LAST_UPDATE_CHECK", 0L) > 0);
    }

    @Test
    public void appTellsServiceWhileInForeground() {
        ActivityController<HomeActivity> controller = startHome();
        // Resuming Home sends action 3 with state true; pausing and stopping sends it with false,
        // and destroy sends false again; each serviceActions call sees only intents sent after the
        // previous one.
        assertTrue(serviceActions().contains("3:true"));
        controller.pause().stop();
        assertTrue(serviceActions().contains("3:false"));
        controller.destroy();
        assertTrue(serviceActions().contains("3:false"));
    }

    @Test
    public void withoutPermissionsHomeHandsOverToPermissionScreen() {
        // No permission is granted here, so Home does not inflate its pager and starts
        // PermissionActivity instead.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(null, home.findViewById(R.id.design_pager));
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
