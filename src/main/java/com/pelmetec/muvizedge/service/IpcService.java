/*
 * Exposes a ServiceBinder to bound clients that want FFT frames from AudioVisualizer. onCreate
 * captures the application context that the AudioVisualizer singleton is fetched with. Both
 * unbinding and destruction clear the visualizer's IPC listener, so frames stop going to a client
 * that has left. onStartCommand returns START_STICKY, so the system restarts the service after
 * killing it.
 */
package com.pelmetec.muvizedge.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.billing.AudioVisualizer;
import com.pelmetec.muvizedge.ipc.IpcBinder;

public class IpcService extends Service {

    public Context context;
    public final IpcBinder binder = new ServiceBinder(this);

    /**
     * The binder of this service. A client registers its FftDataListener with code 2; AudioVisualizer then sends it
     * every FFT frame and drops it when a send fails.
     */
    public static class ServiceBinder extends IpcBinder {
        public final IpcService service;

        public ServiceBinder(IpcService service) {
            this.service = service;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent i) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AudioVisualizer.getInstance(context).setIpcListener(null);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioVisualizer.getInstance(context).setIpcListener(null);
    }

}
