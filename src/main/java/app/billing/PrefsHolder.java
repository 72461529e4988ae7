package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's preference file MUVIZ_EDGE_PREF, with string lists stored as JSON arrays.
 */
public class PrefsHolder {

    public final SharedPreferences sharedPreferences;

    public PrefsHolder(Context context) {
        sharedPreferences = context.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);
    }

    /** A mutable list in stored order; empty when the key is absent. */
    public ArrayList<String> getStringList(String key) {
        String json = sharedPreferences.getString(key, null);
        ArrayList<String> list = new ArrayList<>();
        String[] items = json == null ? null : new Gson().fromJson(json, String[].class);
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
        return list;
    }

    public void putStringList(String key, List<String> list) {
        sharedPreferences.edit().putString(key, new Gson().toJson(list)).commit();
    }
}
