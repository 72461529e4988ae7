/*
 * Maps a style id to its battery screen fragment and caches one default-model screen per requested
 * id. labelResIds holds the label resource for property key 1.
 */
package app.billing;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.fragment.aodscreen.Jun21Screen;
import com.pelmetec.muvizedge.fragment.aodscreen.May21Screen;

import app.model.ConfigItem;
import app.model.PropertyMap;
import app.ui.base.BaseBatteryFragment;

import java.util.HashMap;
import java.util.Map;

public class ScreenFactory {
    public static final Map<Integer, BaseBatteryFragment> screenCache = new HashMap<>();
    public static final Map<Integer, Integer> labelResIds = new HashMap<>();

    static {
        labelResIds.put(1, R.string.prop_font_size);
    }

    public static PropertyMap getScreenModel(int styleId) {
        return getScreen(styleId).getSettings();
    }

    public static BaseBatteryFragment createScreen(int styleId, PropertyMap model) {
        if (styleId == 1) {
            return new May21Screen(model);
        }
        if (styleId == 2) {
            return new Jun21Screen(model);
        }
        // Any id other than 1 or 2 falls back to style 1, so 7 yields a May21Screen.
        return createScreen(1, model);
    }

    public static BaseBatteryFragment createScreen(ConfigItem item) {
        return createScreen(item.styleId, item.properties);
    }

    public static BaseBatteryFragment getScreen(int styleId) {
        BaseBatteryFragment screen = screenCache.get(styleId);
        if (screen == null) {
            // Cached under the id asked for, even when that id fell back to style 1, so each
            // unknown id gets its own cached screen.
            screen = createScreen(styleId, null);
            screenCache.put(styleId, screen);
        }
        return screen;
    }
}
