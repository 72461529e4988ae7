/*
 * Extends Robolectric's Visualizer shadow so a test can push a chosen FFT byte frame to the
 * registered capture listener, and supplies the static range and rate queries. Tests build the
 * bytes with frame and deliver them with capture.
 */
package app.billing;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** Robolectric's Visualizer shadow plus the two static natives AudioVisualizer calls. */
@Implements(Visualizer.class)
public class ShadowVisualizerRange extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        // The largest capture size, 1024, matches the 1024-byte frames that frame builds.
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        // In milliHertz, as Visualizer reports rates, so this is 20 captures per second.
        return 20000;
    }

    /** Feeds the given FFT frame (1024 bytes, 44.1 kHz) to the capture listener. */
    public static void capture(Visualizer visualizer, byte[] fft) {
        ShadowVisualizer shadow = org.robolectric.shadow.api.Shadow.extract(visualizer);
        // A new source on each call, so each capture returns exactly this frame.
        shadow.setSource(new VisualizerSource() {
            @Override
            public int getSamplingRate() {
                // Visualizer reports sampling rates in milliHertz, so this is 44.1 kHz.
                return 44100000;
            }

            @Override
            public int getFft(byte[] out) {
                // Copies out.length bytes, so fft must be at least as long as the capture buffer.
                System.arraycopy(fft, 0, out, 0, out.length);
                return Visualizer.SUCCESS;
            }
        });
        // Delivers the frame to the listener at once, so a test can assert right after capture
        // returns.
        shadow.triggerDataCapture();
    }

    /** A frame of quiet bins with the bytes from..to-1 loud. */
    public static byte[] frame(int quiet, int from, int to) {
        byte[] fft = new byte[1024];
        java.util.Arrays.fill(fft, (byte) quiet);
        // For example, frame(2, 3, 14) is all 2 except bytes 3 to 13, which are 100.
        java.util.Arrays.fill(fft, from, to, (byte) 100);
        return fft;
    }
}
