/*
 * Turns Visualizer FFT captures of the global output mix into beat events for three frequency
 * bands, plus a playing/silent state and a raw FFT feed to one IPC listener. getInstance builds a
 * single shared instance with per-band thresholds, rolling averages and a pool of stored FFT
 * buffers. Listener methods call ensureStarted, which may start a silent player workaround and
 * then reconfigures capture with the visualizer disabled, so each caller re-enables it afterwards.
 * The visualizer stays enabled only while a beat listener or the IPC listener exists. Every
 * capture runs through captureListener, which updates the shared counters and state fields.
 */
package app.billing;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.RemoteException;
import android.util.Log;

import com.ranjeets.edgeanime.R;

import app.model.AudioFrame;
import com.pelmetec.muvizedge.ipc.FftDataListener;
import common.util.CurveHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class AudioVisualizer {

    /**
     * Band limits in Hz; a bin belongs to a band only when its frequency is strictly between the
     * two limits.
     */
    public static final int[] trebleRange = new int[]{5000, 10000};
    /**
     * Static, so the stored buffers are loaded once per process and shared by every instance;
     * getInstance fills it from resources.
     */
    public static final List<byte[]> bufferPool = new ArrayList<>();
    public static final int[] bassRange = new int[]{40, 300};
    public static final int[] midRange = new int[]{300, 5000};
    /**
     * Single shared instance, set only by getInstance.
     */
    public static AudioVisualizer instance;
    public final Random random = new Random();
    /**
     * Registered for FFT data only, so the waveform callback is left empty.
     */
    public final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // Analysis may swap in a pooled buffer, but the IPC listener always gets the captured
            // bytes.
            byte[] fft = bytes;
            // Any capture clears the flag that a failed startCapture sets.
            AudioVisualizer.this.stalled = false;
            int sum = 0;
            // Sums signed byte values; a zero sum is taken as a silent capture, both for the
            // fallback and for the state changes below.
            for (byte b : bytes) {
                sum += b;
            }
            if (AudioVisualizer.this.visualizer != null) {
                // Substitutes a random stored buffer for silent data only while keep-alive
                // listeners exist, so beats keep coming during silence.
                if (sum == 0 && AudioVisualizer.this.useRandomFallback) {
                    fft = bufferPool.get(AudioVisualizer.this.random.nextInt(bufferPool.size()));
                }
                double halfCaptureSize = AudioVisualizer.this.visualizer.getCaptureSize() / 2.0;
                // getSamplingRate is in milliHertz, so 44100000 / 2000 gives 22050, half the
                // sampling rate in Hz.
                int maxFrequency = AudioVisualizer.this.visualizer.getSamplingRate() / 2000;
                // Once a second each band's beat count is pushed into its rolling average and
                // reset. lastSampleTime starts at 0, so the first capture does this at once and
                // the averages are never empty when a beat is sent.
                if (System.currentTimeMillis() - AudioVisualizer.this.lastSampleTime > 1000) {
                    AudioVisualizer.this.rollingAverages[0].add(AudioVisualizer.this.beatCounts[0]);
                    AudioVisualizer.this.rollingAverages[1].add(AudioVisualizer.this.beatCounts[1]);
                    AudioVisualizer.this.rollingAverages[2].add(AudioVisualizer.this.beatCounts[2]);
                    AudioVisualizer.this.beatCounts[0] = AudioVisualizer.this.beatCounts[1] = AudioVisualizer.this.beatCounts[2] = 0;
                    AudioVisualizer.this.lastSampleTime = System.currentTimeMillis();
                }
                float bassCount = 0.0f;
                double bassAmp = 0.0d;
                float midCount = 0.0f;
                double midAmp = 0.0d;
                float trebleCount = 0.0f;
                double trebleAmp = 0.0d;
                double freq = 0.0d;
                // Walks bins from index 1 upward and stops once a bin reaches the top treble limit
                // or the array ends.
                for (int i = 1; freq < AudioVisualizer.trebleRange[1] && i < fft.length; i++) {
                    // With a capture size of 1024 each index adds about 21.5 Hz: i = 2 gives 43 Hz
                    // (bass), i = 14 gives 301 Hz (mid), i = 233 gives 5017 Hz (treble), and i =
                    // 465 gives 10013 Hz, which ends the loop.
                    freq = (i * maxFrequency) / (halfCaptureSize * 2.0);
                    // Tests bass first, then mid, then treble; a bin landing exactly on a limit
                    // such as 300 Hz falls in no band.
                    if (freq <= AudioVisualizer.bassRange[0] || freq >= AudioVisualizer.bassRange[1]) {
                        if (freq <= AudioVisualizer.midRange[0] || freq >= AudioVisualizer.midRange[1]) {
                            if (freq > AudioVisualizer.trebleRange[0] && freq < AudioVisualizer.trebleRange[1]) {
                                trebleAmp += AudioVisualizer.this.computePower(fft, i);
                                trebleCount += 1.0f;
                            }
                        } else {
                            midAmp += AudioVisualizer.this.computePower(fft, i);
                            midCount += 1.0f;
                        }
                    } else {
                        bassAmp += AudioVisualizer.this.computePower(fft, i);
                        bassCount += 1.0f;
                    }
                }
                // Each band's level is the mean power of its bins.
                double bassAvg = bassAmp / bassCount;
                // The band's level is tested with exceeds before it is passed to add. A hit sends
                // an AudioFrame with band code 1, 2 or 3 for bass, mid and treble and counts it
                // toward this second's beats.
                if (AudioVisualizer.this.thresholds[0].exceeds(bassAvg)) {
                    AudioVisualizer.this.notifyBeat(new AudioFrame(fft, bassAvg, AudioVisualizer.this.rollingAverages[0].average(), 1));
                    AudioVisualizer.this.beatCounts[0] = AudioVisualizer.this.beatCounts[0] + 1;
                }
                AudioVisualizer.this.thresholds[0].add(Double.valueOf(bassAvg));
                double midAvg = midAmp / midCount;
                if (AudioVisualizer.this.thresholds[1].exceeds(midAvg)) {
                    AudioVisualizer.this.notifyBeat(new AudioFrame(fft, midAvg, AudioVisualizer.this.rollingAverages[1].average(), 2));
                    AudioVisualizer.this.beatCounts[1] = AudioVisualizer.this.beatCounts[1] + 1;
                }
                AudioVisualizer.this.thresholds[1].add(Double.valueOf(midAvg));
                double trebleAvg = trebleAmp / trebleCount;
                if (AudioVisualizer.this.thresholds[2].exceeds(trebleAvg)) {
                    // Only the treble level is scaled by this constant in the frame sent out; the
                    // value passed to the threshold is unscaled.
                    AudioVisualizer.this.notifyBeat(new AudioFrame(fft, trebleAvg * 12.182493960703d, AudioVisualizer.this.rollingAverages[2].average(), 3));
                    AudioVisualizer.this.beatCounts[2] = AudioVisualizer.this.beatCounts[2] + 1;
                }
                AudioVisualizer.this.thresholds[2].add(Double.valueOf(trebleAvg));
            }
            // State 1 is set for non-silent data, or when isAudioActive reports false. Silent data
            // while audio is active moves 1 to 3 and stamps the time. If silence lasts over 4000
            // ms after that stamp, the state becomes 2. Listeners are told only on a change.
            if (AudioVisualizer.this.stateListener != null) {
                if (sum == 0 && AppUtils.isAudioActive(AudioVisualizer.this.context)) {
                    if (AudioVisualizer.this.state == 1) {
                        AudioVisualizer.this.lastHighTime = System.currentTimeMillis();
                        AudioVisualizer.this.stateListener.onStateChanged(3);
                        AudioVisualizer.this.state = 3;
                    } else if (AudioVisualizer.this.lastHighTime + 4000 < System.currentTimeMillis() && AudioVisualizer.this.state != 2) {
                        AudioVisualizer.this.stateListener.onStateChanged(2);
                        AudioVisualizer.this.state = 2;
                    }
                } else if (AudioVisualizer.this.state != 1) {
                    AudioVisualizer.this.stateListener.onStateChanged(1);
                    AudioVisualizer.this.state = 1;
                }
            }
            // Forwards every capture; a RemoteException drops the IPC listener, which also
            // disables capture if no beat listeners remain.
            if (AudioVisualizer.this.ipcListener != null) {
                try {
                    AudioVisualizer.this.ipcListener.sendFftData(bytes);
                } catch (RemoteException e) {
                    AudioVisualizer.this.setIpcListener(null);
                }
            }
        }
    };
    /**
     * Holds 1, 2 or 3 as set by the capture callback; starts at 0, so the first capture always
     * reports a state.
     */
    public int state;
    /**
     * Set only when the tunnel.decode property is true and the player could be created.
     */
    public MediaPlayer silentPlayer;
    public Context context;
    /**
     * Set when startCapture fails twice; cleared by the next capture callback.
     */
    public boolean stalled;
    public Visualizer visualizer;
    public Set<BeatListener> beatListeners;
    /**
     * While non-empty, silent captures are replaced with random stored buffers.
     */
    public Set<BeatListener> keepAliveListeners;

    public StateListener stateListener;
    public FftDataListener ipcListener;
    public Threshold[] thresholds;
    /**
     * One per band, each holding the beat counts of the last 5 one-second windows.
     */
    public RollingAverage[] rollingAverages;
    public int[] beatCounts;
    public long lastSampleTime;
    public long lastHighTime;
    public boolean useRandomFallback;

    /**
     * Builds the instance on the first call only; later calls ignore their context and return the
     * same object.
     */
    public static AudioVisualizer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioVisualizer();
            instance.context = context;
            if (AppUtils.isEmptyCollection(bufferPool)) {
                CurveHelper.loadArray(instance.context, R.array.rand_array_1, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_2, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_3, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_4, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_5, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_6, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_7, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_8, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_9, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_10, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_11, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_12, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_13, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_14, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_15, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_16, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_17, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_18, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_19, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_20, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_21, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_22, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_23, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_24, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_25, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_26, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_27, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_28, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_29, bufferPool);
                CurveHelper.loadArray(instance.context, R.array.rand_array_30, bufferPool);
            }
            // Installs a no-op listener so the capture callback never sees a null stateListener.
            instance.setStateListener(null);
            instance.beatCounts = new int[]{0, 0, 0};
            instance.rollingAverages = new RollingAverage[3];
            instance.thresholds = new Threshold[3];
            // Index 0, 1 and 2 stand for bass, mid and treble in every per-band array.
            for (int i = 0; i < instance.rollingAverages.length; i++) {
                instance.rollingAverages[i] = new RollingAverage(5);
                instance.thresholds[i] = new Threshold(10);
            }
        }
        return instance;
    }

    public void addListener(BeatListener beatListener) {
        if (this.beatListeners == null) {
            this.beatListeners = new HashSet<>();
        }
        this.beatListeners.add(beatListener);
        // Starts and enables capture only when the set goes from empty to one listener; adding a
        // listener already present leaves the size unchanged.
        if (this.beatListeners.size() == 1) {
            ensureStarted();
            Visualizer current = this.visualizer;
            if (current != null && !current.getEnabled()) {
                this.visualizer.setEnabled(true);
            }
        }
    }

    /**
     * Re-enables capture only when a beat listener or the IPC listener still needs data.
     */
    public void resume() {
        ensureStarted();
        Visualizer current = this.visualizer;
        if (current != null && !current.getEnabled()) {
            Set<BeatListener> set = this.beatListeners;
            if ((set != null && set.size() > 0) || this.ipcListener != null) {
                this.visualizer.setEnabled(true);
            }
        }
    }

    /**
     * Treats the bytes at index and index + 1 as one bin's real and imaginary parts and returns
     * the squared magnitude, computed in int, so 127 and -128 give 16129 + 16384 = 32513.
     */
    public final double computePower(byte[] amp, int index) {
        return (amp[index] * amp[index]) + (amp[index + 1] * amp[index + 1]);
    }

    /**
     * Calls listeners on the thread that delivered the capture.
     */
    public final void notifyBeat(AudioFrame frame) {
        Set<BeatListener> set = this.beatListeners;
        if (set != null) {
            for (BeatListener listener : set) {
                listener.onBeat(frame);
            }
        }
    }

    /**
     * Does nothing without record-audio permission, leaving visualizer as it was. Otherwise it
     * configures capture and always leaves the visualizer disabled for the caller to enable.
     */
    public final void startCapture(boolean retry) {
        if (AppUtils.hasRecordAudioPermission(this.context)) {
            try {
                if (this.visualizer == null || retry) {
                    // A retry releases the visualizer that failed, so its audio effect is freed.
                    if (this.visualizer != null) {
                        this.visualizer.release();
                    }
                    // Session 0 attaches the Visualizer to the global output mix.
                    this.visualizer = new Visualizer(0);
                }
                // Capture must be disabled, and the old listener removed, before the capture size
                // may change.
                this.visualizer.setEnabled(false);
                this.visualizer.setDataCaptureListener(null, 0, false, false);
                // Uses the largest allowed capture size for the finest frequency bins.
                this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // Requests FFT callbacks only, at the highest rate the platform allows.
                this.visualizer.setDataCaptureListener(this.captureListener, Visualizer.getMaxCaptureRate(), false, true);
            } catch (Throwable e) {
                // The first failure retries once with a fresh Visualizer; a second failure marks
                // capture stalled and drops the visualizer.
                if (!retry) {
                    startCapture(true);
                    return;
                }
                this.stalled = true;
                this.visualizer = null;
            }
        }
    }

    /**
     * The silent player check runs until a player exists, so while none exists each call rereads
     * the property. startCapture runs on every call and disables capture, which is why callers
     * enable it again afterwards.
     */
    public final void ensureStarted() {
        if (this.silentPlayer == null) {
            ClassLoader cl = this.context.getClassLoader();
            boolean tunnelDecode;
            try {
                // Reads the tunnel.decode system property through reflection, since
                // SystemProperties is not in the public SDK.
                Class<?> systemProperties = cl.loadClass("android.os.SystemProperties");
                Method getBoolean = systemProperties.getMethod("getBoolean", String.class, Boolean.TYPE);
                tunnelDecode = ((Boolean) getBoolean.invoke(systemProperties, "tunnel.decode", false)).booleanValue();
            } catch (IllegalArgumentException iae) {
                throw iae;
            } catch (Exception e) {
                tunnelDecode = false;
                Log.e("SystemPropertiesProxy", "getBoolean(context, key: tunnel.decode, def:false)", e);
            }
            if (tunnelDecode) {
                // A silent player keeps the output active so the visualizer gets data when tunnel decoding is on.
                MediaPlayer player = null;
                boolean created = false;
                try {
                    player = MediaPlayer.create(this.context, R.raw.workaround_1min);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    created = true;
                } catch (RuntimeException e) {
                    Log.e("TunnelPlayerWorkaround", "createSilentMediaPlayer()", e);
                } finally {
                    // A player that was created but could not be configured is released, so
                    // silentPlayer stays null and a later call tries again.
                    if (!created && player != null) {
                        try {
                            player.release();
                        } catch (IllegalStateException ignored) {
                        }
                    }
                }
                this.silentPlayer = player;
            }
        }
        startCapture(false);
    }

    public void removeListener(BeatListener beatListener) {
        Set<BeatListener> set = this.beatListeners;
        if (set != null) {
            set.remove(beatListener);
        }
        // Disables capture only when no beat listener and no IPC listener remain; keep-alive
        // listeners do not keep it running.
        if (AppUtils.isEmptyCollection(this.beatListeners) && this.ipcListener == null) {
            Visualizer current = this.visualizer;
            if (current != null && current.getEnabled()) {
                this.visualizer.setEnabled(false);
            }
        }
    }

    public void setKeepAlive(boolean keepAlive, BeatListener beatListener) {
        if (this.keepAliveListeners == null) {
            this.keepAliveListeners = new HashSet<>();
        }
        if (keepAlive) {
            this.keepAliveListeners.add(beatListener);
        } else {
            this.keepAliveListeners.remove(beatListener);
        }
        Set<BeatListener> set = this.keepAliveListeners;
        // The random fallback is on exactly while the keep-alive set is non-empty.
        this.useRandomFallback = set != null && set.size() > 0;
    }

    public void setIpcListener(FftDataListener listener) {
        this.ipcListener = listener;
        if (listener != null) {
            ensureStarted();
            Visualizer current = this.visualizer;
            if (current != null && !current.getEnabled()) {
                this.visualizer.setEnabled(true);
            }
        } else if (AppUtils.isEmptyCollection(this.beatListeners)) {
            Visualizer current = this.visualizer;
            if (current != null && current.getEnabled()) {
                this.visualizer.setEnabled(false);
            }
        }
    }

    public void setStateListener(StateListener listener) {
        // Null becomes a no-op listener, so callers can clear the listener without adding null
        // checks.
        this.stateListener = listener == null ? new StateListener() {

            @Override
            public void onStateChanged(int state) {
            }
        } : listener;
    }

    public interface BeatListener {
        void onBeat(AudioFrame audioFrame);
    }

    public interface StateListener {
        void onStateChanged(int state);
    }
}
