/*
 * Backs a Quick Settings tile that shows and toggles isModeEnabled in the filter status JSON
 * stored in the BLUELIGHT_FILTER_FILTER_SERVICE preferences. onStartListening reads the stored
 * status to set the tile state. onClick flips the flag, sends the whole status to FilterService
 * through startService, and sets the tile state from the new flag at once.
 */
package com.belsania.bluelightfilter.lite.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.google.gson.Gson;

import com.belsania.bluelightfilter.lite.AppLogger;
import com.belsania.bluelightfilter.lite.model.FilterStatusSchedule;

@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingTileService extends TileService {

    private static final String TAG = "QuickSettingTileService";

    public QuickSettingTileService() {
        AppLogger.log(TAG, "QuickSettingTileService - start");
        AppLogger.log(TAG, "QuickSettingTileService - end");
    }

    /**
     * Reads this service's own preferences regardless of the context passed in; a missing key
     * gives the empty default.
     */
    private String readPreference(Context context, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("BLUELIGHT_FILTER_FILTER_SERVICE", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    @Override
    public void onClick() {
        AppLogger.log(TAG, "onClick - start");

        String strFilter = readPreference(this, "SHARED_PREFERENCE_FILTER_STATUS");
        // A parse exception is not caught here, and a null result leaves both the tile and
        // FilterService untouched.
        FilterStatusSchedule filter = new Gson().fromJson(strFilter, FilterStatusSchedule.class);

        if (filter != null) {
            // The preference itself is not written here. The flipped status reaches FilterService
            // only through the intent extra, sent with the callback extra set to true.
            filter.isModeEnabled = !filter.isModeEnabled;

            Intent intent = new Intent(this, FilterService.class);
            intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_FILTER_STATUS", new Gson().toJson(filter));
            intent.putExtra("com.belsania.bluelightfilter.lite.serviceFilter.Service.INTENT_EXTRA_CALLBACK", true);
            startService(intent);

            // Null-checked because getQsTile may return null; the state comes from the new flag
            // without waiting for FilterService.
            Tile t = getQsTile();
            if (t != null) {
                int state = Tile.STATE_INACTIVE;
                if (filter.isModeEnabled) {
                    state = Tile.STATE_ACTIVE;
                }

                t.setState(state);

                t.updateTile();
            }
        }

        AppLogger.log(TAG, "onClick - end");
    }

    @Override
    public void onStartListening() {
        AppLogger.log(TAG, "onStartListening - start");
        String strFilter = readPreference(this, "SHARED_PREFERENCE_FILTER_STATUS");
        FilterStatusSchedule filter;
        try {
            filter = new Gson().fromJson(strFilter, FilterStatusSchedule.class);
        } catch (Exception e){
            // Malformed JSON falls back to a new FilterStatusSchedule built from this service. A
            // null parse result leaves the tile inactive.
            filter = new FilterStatusSchedule(this);
        }

        int state = Tile.STATE_INACTIVE;
        if (filter != null) {
            if (filter.isModeEnabled) {
                state = Tile.STATE_ACTIVE;
            }
        }

        Tile t = getQsTile();
        if (t != null) {
            t.setState(state);

            t.updateTile();
        }
        AppLogger.log(TAG, "onStartListening - end");
    }

    @Override
    public void onStopListening() {
        AppLogger.log(TAG, "onStopListening - start");
        AppLogger.log(TAG, "onStopListening - end");
    }

    @Override
    public void onTileAdded() {
        AppLogger.log(TAG, "onTileAdded - start");
        AppLogger.log(TAG, "onTileAdded - end");
    }

    @Override
    public void onTileRemoved() {
        AppLogger.log(TAG, "onTileRemoved - start");
        AppLogger.log(TAG, "onTileRemoved - end");
    }

}
