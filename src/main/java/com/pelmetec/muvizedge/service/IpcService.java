package com.pelmetec.muvizedge.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.billing.AudioVisualizer;
import app.billing.IpcListener;
import com.pelmetec.muvizedge.ipc.IpcBinder;

public class IpcService extends Service {

    public Context context;
    public final IpcBinder binder = new IpcBinder() {
        @Override
        public void setConnected() {
            AudioVisualizer audioViz = AudioVisualizer.getInstance(context);
            audioViz.setIpcListener(new IpcListener() {
                @Override
                public void onReceiveAudioData(short[] audioBuffer) {
                    boolean isSuccess;
                    try {
                        getLazyData().setAudioData(audioBuffer);
                        isSuccess = true;
                    } catch (Exception e)  {
                        isSuccess = false;
                    }
                    if (!isSuccess) {
                        audioViz.setIpcListener(null);
                    }
                }
            });
        }
    };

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
