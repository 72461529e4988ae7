package app.billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks the callback once a second on the main thread while running is true.
 */
public class Poller {

    public interface Callback {
        void onTick();
    }

    public boolean running;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable task;

    public Poller(final Callback callback) {
        task = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    callback.onTick();
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }
}
