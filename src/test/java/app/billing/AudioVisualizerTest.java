/*
 * Feeds synthetic FFT frames through ShadowVisualizerRange into the AudioVisualizer singleton and
 * records the band index of each frame reported to a listener. A second test checks
 * RollingAverage's mean while its window is still filling.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisualizerRange.class)
public class AudioVisualizerTest {

    @Test
    public void aJumpOverTheRecentLevelIsABeatOfItsBandOnly() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Clearing the singleton makes getInstance build a fresh visualizer for this application,
        // with no listeners left from earlier tests.
        AudioVisualizer.instance = null;
        AudioVisualizer visualizer = AudioVisualizer.getInstance(app);
        List<Integer> bands = new ArrayList<>();
        visualizer.addListener(frame -> bands.add(frame.index));

        // Ten identical quiet frames set the recent level, and none of them may report a beat.
        for (int i = 0; i < 10; i++) ShadowVisualizerRange.capture(visualizer.visualizer, ShadowVisualizerRange.frame(2, 0, 0));
        assertEquals(List.of(), bands);
        // bins 2..13 (43-280 Hz at 44.1 kHz, 1024 bytes) are bass
        ShadowVisualizerRange.capture(visualizer.visualizer, ShadowVisualizerRange.frame(2, 3, 14));
        assertEquals(List.of(1), bands);
        bands.clear();
        // bins 233..464 (5-10 kHz) are treble
        ShadowVisualizerRange.capture(visualizer.visualizer, ShadowVisualizerRange.frame(2, 234, 465));
        assertEquals(List.of(3), bands);
    }

    @Test
    public void beatsPerSecondAverageStartsFromZero() {
        RollingAverage average = new RollingAverage(5);
        // The mean covers only the values added so far: after 0 and 4 it is (0 + 4) / 2 = 2, not
        // the sum spread over all five slots.
        average.add(0);
        assertEquals(0, average.average());
        average.add(4);
        assertEquals(2, average.average());
    }
}
