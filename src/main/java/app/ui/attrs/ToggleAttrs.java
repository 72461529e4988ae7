package app.ui.attrs;

/**
 * Keep the entries in this order; each id's position is its index.
 */
public final class ToggleAttrs {
    // attribute resource ids
    public static final int[] attrs = {
            2130969149,
            2130969240
    };
}
