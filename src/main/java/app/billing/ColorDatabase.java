package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.model.ConfigItem;
import app.model.PropertyMap;
import app.model.StyleItem;
import app.model.anim.ColorPalette;

/**
 * The app's SQLite store: designs (renderer_data_tbl), AOD screens (aod_screen_data_tbl) and
 * palettes (color_data_tbl). Properties are stored as JSON of the PropertyMap.
 */
public class ColorDatabase {

    public final PrefsHolder prefs;
    public final SQLiteOpenHelper dbHelper;
    public SQLiteDatabase db;

    public ColorDatabase(Context context) {
        prefs = new PrefsHolder(context);
        dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "muviz_edge.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Rows keep their insertion order (rowid), which is the order designs are shown in.
                db.execSQL("CREATE TABLE renderer_data_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, renderer_id INTEGER UNIQUE, group_id INTEGER, is_seen INTEGER, last_updated INTEGER, renderer_pref TEXT)");
                db.execSQL("CREATE TABLE aod_screen_data_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, screen_id INTEGER UNIQUE, is_seen INTEGER, last_updated INTEGER, screen_pref TEXT)");
                db.execSQL("CREATE TABLE color_data_tbl (color_id INTEGER PRIMARY KEY AUTOINCREMENT, is_user INTEGER, color_pref TEXT, last_updated INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public String serializeProperties(PropertyMap properties) {
        return new Gson().toJson(properties);
    }

    /**
     * Stored values are laid over the defaults, so keys missing from the JSON keep their default.
     */
    private static void readProperties(PropertyMap target, String json) {
        PropertyMap stored = json == null ? null : new Gson().fromJson(json, PropertyMap.class);
        if (stored == null) return;
        for (int key : stored.keys()) {
            target.setValue(key, stored.getValue(key));
        }
    }

    /**
     * Inserts the row only when no row has that id; true when it inserted.
     */
    private boolean insertNew(String table, String idColumn, int id, ContentValues values) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(table, null, idColumn + "= ?", new String[]{String.valueOf(id)},
                null, null, null);
        boolean stored = cursor.getCount() > 0;
        cursor.close();
        return !stored && db.insert(table, null, values) != -1;
    }

    // ---- designs

    public List<StyleItem> readStyles(Cursor cursor) {
        List<StyleItem> styles = new ArrayList<>();
        while (cursor.moveToNext()) {
            StyleItem item = new StyleItem(cursor.getInt(cursor.getColumnIndex("renderer_id")));
            item.isSeen = cursor.getInt(cursor.getColumnIndex("is_seen")) == 1;
            readProperties(item.properties, cursor.getString(cursor.getColumnIndex("renderer_pref")));
            styles.add(item);
        }
        cursor.close();
        return styles;
    }

    public List<StyleItem> loadStyles() {
        db = dbHelper.getReadableDatabase();
        return readStyles(db.query("renderer_data_tbl", null, null, null, null, null, null));
    }

    /**
     * The stored design, or the design with its defaults when it has no row yet.
     */
    public StyleItem getRenderer(int rendererId) {
        db = dbHelper.getReadableDatabase();
        List<StyleItem> styles = readStyles(db.query("renderer_data_tbl", null, "renderer_id= ?",
                new String[]{String.valueOf(rendererId)}, null, null, null));
        return styles.isEmpty() ? new StyleItem(rendererId) : styles.get(0);
    }

    /**
     * The live design, the row of LIVE_RENDERER_ID.
     */
    public StyleItem getSelectedStyle() {
        return getRenderer(prefs.sharedPreferences.getInt("LIVE_RENDERER_ID", 2));
    }

    private ContentValues rendererValues(StyleItem item) {
        ContentValues values = new ContentValues();
        values.put("renderer_id", item.styleId);
        values.put("group_id", item.titleRes);
        values.put("is_seen", item.isSeen ? 1 : 0);
        values.put("last_updated", System.currentTimeMillis());
        values.put("renderer_pref", serializeProperties(item.properties));
        return values;
    }

    /**
     * Inserts the design when it has no row yet and returns true; returns false when it is
     * already stored (the caller updates the row then).
     */
    public boolean insertRenderer(StyleItem item) {
        return insertNew("renderer_data_tbl", "renderer_id", item.styleId, rendererValues(item));
    }

    /**
     * Writes the design's row, inserting it when new.
     */
    public void updateRenderer(StyleItem item) {
        if (!insertRenderer(item)) {
            db.update("renderer_data_tbl", rendererValues(item), "renderer_id= ?",
                    new String[]{String.valueOf(item.styleId)});
        }
    }

    // ---- AOD screens

    public List<ConfigItem> readScreens(Cursor cursor) {
        List<ConfigItem> screens = new ArrayList<>();
        while (cursor.moveToNext()) {
            ConfigItem item = new ConfigItem(cursor.getInt(cursor.getColumnIndex("screen_id")));
            item.seen = cursor.getInt(cursor.getColumnIndex("is_seen")) == 1;
            readProperties(item.properties, cursor.getString(cursor.getColumnIndex("screen_pref")));
            screens.add(item);
        }
        cursor.close();
        return screens;
    }

    /**
     * The stored screen, or the screen with its defaults when it has no row yet.
     */
    public ConfigItem getScreenItem(int screenId) {
        db = dbHelper.getReadableDatabase();
        List<ConfigItem> screens = readScreens(db.query("aod_screen_data_tbl", null, "screen_id= ?",
                new String[]{String.valueOf(screenId)}, null, null, null));
        return screens.isEmpty() ? new ConfigItem(screenId) : screens.get(0);
    }

    private ContentValues screenValues(ConfigItem item) {
        ContentValues values = new ContentValues();
        values.put("screen_id", item.styleId);
        values.put("is_seen", item.seen ? 1 : 0);
        values.put("last_updated", System.currentTimeMillis());
        values.put("screen_pref", serializeProperties(item.properties));
        return values;
    }

    /**
     * Inserts the screen when it has no row yet and returns true; false when already stored.
     */
    public boolean insertScreen(ConfigItem item) {
        return insertNew("aod_screen_data_tbl", "screen_id", item.styleId, screenValues(item));
    }

    public void updateAodScreen(ConfigItem item) {
        if (!insertScreen(item)) {
            db.update("aod_screen_data_tbl", screenValues(item), "screen_id= ?",
                    new String[]{String.valueOf(item.styleId)});
        }
    }

    /**
     * The screen now shown: it is marked seen.
     */
    public void select(ConfigItem item) {
        item.seen = true;
        updateAodScreen(item);
    }

    // ---- palettes

    public List<ColorPalette> getPalettes(boolean isUser) {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("color_data_tbl", null, "is_user= ?",
                new String[]{String.valueOf(isUser ? 1 : 0)}, null, null, null);
        List<ColorPalette> palettes = new ArrayList<>();
        while (cursor.moveToNext()) {
            ColorPalette palette = new ColorPalette(new Gson().fromJson(
                    cursor.getString(cursor.getColumnIndex("color_pref")), int[].class));
            palette.id = cursor.getLong(cursor.getColumnIndex("color_id"));
            palettes.add(palette);
        }
        cursor.close();
        return palettes;
    }

    /**
     * Stores the palette and returns it with its id, or null when the same colours are already
     * stored with that flag.
     */
    public ColorPalette addPalette(ColorPalette palette, boolean isUser) {
        String colors = new Gson().toJson(palette.palette);
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("color_data_tbl", null, "is_user= ? AND color_pref= ?",
                new String[]{String.valueOf(isUser ? 1 : 0), colors}, null, null, null);
        boolean stored = cursor.getCount() > 0;
        cursor.close();
        if (stored) return null;
        ContentValues values = new ContentValues();
        values.put("is_user", isUser ? 1 : 0);
        values.put("color_pref", colors);
        values.put("last_updated", System.currentTimeMillis());
        ColorPalette result = new ColorPalette(palette.palette);
        result.id = db.insert("color_data_tbl", null, values);
        return result;
    }
}
