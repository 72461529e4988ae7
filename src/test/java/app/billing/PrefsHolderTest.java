/*
 * Checks PrefsHolder's string-list round trip through shared preferences, both for an absent key
 * and for a stored list read back by a second holder.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsHolderTest {

    @Test
    public void stringListRoundTripKeepsOrderAndIsMutable() {
        PrefsHolder prefs = new PrefsHolder(RuntimeEnvironment.getApplication());
        // An absent key yields an empty list that accepts adds.
        List<String> absent = prefs.getStringList("SHOW_ON_PKGS");
        absent.add("x");
        assertEquals(1, absent.size());

        prefs.putStringList("SHOW_ON_PKGS", Arrays.asList("b.app", "a.app", "c.app"));
        List<String> read = new PrefsHolder(RuntimeEnvironment.getApplication()).getStringList("SHOW_ON_PKGS");
        // Order is kept as written, b before a, so the list is not sorted on the way in or out.
        assertEquals(Arrays.asList("b.app", "a.app", "c.app"), read);
        // remove must not throw, so the list read back is not a fixed-size Arrays.asList view.
        read.remove("a.app");
    }
}
