package app.palette;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.billing.ColorDatabase;
import app.billing.PrefsHolder;

/**
 * Base for the palette tabs. The fields are filled in onCreate only when getActivity() is non-null, so otherwise
 * they stay null.
 */
public abstract class BasePaletteFragment extends Fragment {
    public Context context;
    public ColorDatabase database;
    public PrefsHolder preferences;
    public View rootView;
    public Activity activity;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            activity = getActivity();
            // The application context, not the activity, is handed to PrefsHolder and
            // ColorDatabase.
            context = activity.getApplicationContext();
            this.preferences = new PrefsHolder(context);
            this.database = new ColorDatabase(context);
        }
    }
    
    /**
     * Scroll to the top of the color grid
     */
    public abstract void scrollToTop();
}
