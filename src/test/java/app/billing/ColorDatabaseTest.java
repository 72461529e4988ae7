/*
 * Exercises ColorDatabase on a fresh Robolectric database for renderer styles, screens and colour
 * palettes. It checks when insert succeeds, which fields an update keeps, and how palettes are
 * keyed by their boolean flag. One read goes through a second ColorDatabase on the same
 * application, so the assert sees what was stored, not the object held in memory.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.ConfigItem;
import app.model.StyleItem;
import app.model.anim.ColorPalette;

/** The store's own rules: insert only when new, update keeps the seen flag, palettes by flag. */
@RunWith(RobolectricTestRunner.class)
public class ColorDatabaseTest {

    @Test
    public void designInsertsOnceThenUpdatesAndKeepsSeenFlag() {
        ColorDatabase store = new ColorDatabase(RuntimeEnvironment.getApplication());
        // getRenderer returns an item for id 13 before any row exists, with isSeen false.
        StyleItem item = store.getRenderer(13);
        assertFalse(item.isSeen);
        // The first insert succeeds; the second returns false because the row already exists.
        assertTrue(store.insertRenderer(item));
        assertFalse(store.insertRenderer(item));

        item.isSeen = true;
        item.properties.setValue(1, 11);
        // The update writes both the seen flag and property 1 = 11, and reading through a new
        // instance shows that both were stored.
        store.updateRenderer(item);
        StyleItem stored = new ColorDatabase(RuntimeEnvironment.getApplication()).getRenderer(13);
        assertTrue(stored.isSeen);
        assertEquals(11, stored.properties.getValue(1));
        // keys the row never stored keep their defaults
        assertEquals(new StyleItem(13).properties.getValue(4), stored.properties.getValue(4));
        // One insert and one update leave exactly one stored style.
        assertEquals(1, store.loadStyles().size());
    }

    @Test
    public void selectingAScreenMarksItSeen() {
        ColorDatabase store = new ColorDatabase(RuntimeEnvironment.getApplication());
        // Updating an unseen screen keeps seen false, and the row it writes makes a later insert
        // return false.
        store.updateAodScreen(store.getScreenItem(1));
        assertFalse(store.getScreenItem(1).seen);
        assertFalse(store.insertScreen(store.getScreenItem(1)));

        // It is select that sets the seen flag here.
        store.select(store.getScreenItem(1));
        assertTrue(store.getScreenItem(1).seen);
    }

    @Test
    public void paletteIsStoredOncePerFlag() {
        ColorDatabase store = new ColorDatabase(RuntimeEnvironment.getApplication());
        ColorPalette palette = new ColorPalette(new int[]{1, 2, 3});
        // The first add for a flag returns the saved palette. A second add of the same palette
        // under true returns null, while false keeps a separate set.
        ColorPalette saved = store.addPalette(palette, true);
        assertNotNull(saved);
        assertNull(store.addPalette(palette, true));
        assertNotNull(store.addPalette(palette, false));

        assertEquals(saved.id, store.getPalettes(true).get(0).id);
        // The palette read back equals the input by value and carries the saved id.
        assertEquals(palette, store.getPalettes(true).get(0));
        // Adding to the returned list does not change the store: the next read still holds one
        // palette.
        store.getPalettes(true).add(palette);
        assertEquals(1, store.getPalettes(true).size());
    }
}
