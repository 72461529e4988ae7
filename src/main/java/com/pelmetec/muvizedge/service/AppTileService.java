/*
 * Backs a quick-settings tile that mirrors and toggles the SHOW_VIZ preference. A click flips the
 * preference, starts or stops the visualizer service and sets the tile's state. When the panel
 * starts listening, the tile is synced to the stored preference. The tile is redrawn with
 * updateTile only after its state is set.
 */
package com.pelmetec.muvizedge.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import common.util.CurveHelper;
import app.billing.AppUtils;

public class AppTileService extends TileService {

    /** Called when touched by user */
    @Override
    public void onClick() {
        super.onClick();
        Tile tile = getQsTile();

        //save these setting in prefs
        if (tile != null) {

            Context ctx = getApplicationContext();
            SharedPreferences prefs = ctx.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);

            // Only the active and inactive states are handled; any other state leaves the
            // preference alone and only redraws the tile.
            if (tile.getState() == Tile.STATE_ACTIVE) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("SHOW_VIZ", false);
                editor.commit();
                AppUtils.stopVisualizerService(ctx);
                tile.setState(Tile.STATE_INACTIVE);

            } else if (tile.getState() == Tile.STATE_INACTIVE) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("SHOW_VIZ", true);
                editor.commit();

                // Turning on with neither display mode enabled would show nothing, so this branch
                // ensures at least one mode is on.
                if (!prefs.getBoolean("SHOW_AOD", false) &&
                        !prefs.getBoolean("SHOW_OVERLAY", false)) {
                    CurveHelper.putBoolean(prefs, "SHOW_AOD", true); //by default show aod
                }

                AppUtils.startVisualizerService(ctx);
                // Action 6 matches the overlay start case in AppService's command switch.
                AppUtils.sendAction(ctx, 6);
                tile.setState(Tile.STATE_ACTIVE);
            }
            tile.updateTile();
        }
    }

    /** Called when start listening for clicks */
    @Override
    public void onStartListening() {
        super.onStartListening();
        Tile tile = getQsTile();

        //load save config and set tile state
        if (tile != null) {
            Context ctx = getApplicationContext();
            SharedPreferences prefs = ctx.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);

            if (prefs.getBoolean("SHOW_VIZ", false)) {
                tile.setState(Tile.STATE_ACTIVE);
                // Re-sent each time the panel opens while the visualizer is on, so a stopped
                // overlay is started again.
                AppUtils.sendAction(ctx, 6);

            } else {
                tile.setState(Tile.STATE_INACTIVE);
            }
            tile.updateTile();
        }
    }
}
