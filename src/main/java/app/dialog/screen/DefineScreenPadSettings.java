/*
 * Holds the outline as plain public fields that Gson can fill; a new instance has radius 5 and
 * zero pads.
 */
package app.dialog.screen;

/**
 * The screen outline the user defines: corner radius and the four edge pads, in pixels. Saved as
 * Gson JSON under "OUTLINE_DATA"; screenRotation is filled from the display when loaded.
 */
public class DefineScreenPadSettings {
    public int cornerRadius = 5;
    public float topPad, bottomPad, startPad, endPad;
    public int screenRotation;

    public DefineScreenPadSettings() {
    }
}
