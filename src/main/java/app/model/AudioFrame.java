package app.model;

public class AudioFrame {

    public byte[] samples;

    public double level;

    public int barCount;

    public int index;

    public AudioFrame(byte[] samples, double level, int barCount, int index) {
        this.samples = samples;
        this.level = level;
        // A zero or negative bar count falls back to 4.
        this.barCount = barCount > 0? barCount: 4;
        this.index = index;
    }
}
