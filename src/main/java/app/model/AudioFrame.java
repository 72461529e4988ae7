package app.model;

public class AudioFrame {

    public byte[] samples;

    public double level;

    public int beatsPerSecond;

    public int index;

    public AudioFrame(byte[] samples, double level, int beatsPerSecond, int index) {
        this.samples = samples;
        this.level = level;
        // A zero or negative beat rate falls back to 4.
        this.beatsPerSecond = beatsPerSecond > 0? beatsPerSecond: 4;
        this.index = index;
    }
}
