/*
 * Maps integer property keys to integer values, in insertion order. getValue returns 0 for a
 * missing key, so a stored 0 and an absent key read the same. The copy constructor re-puts each
 * key and value of the source, and keys() returns a new list, so changing that list leaves the map
 * unchanged.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap implements Serializable {

    public final Map<Integer, Integer> propMap = new LinkedHashMap<Integer, Integer>();

    public PropertyMap() { }

    public PropertyMap(PropertyMap model) {
        for (int key: model.keys()) {
            setValue(key, model.getValue(key));
        }
    }

    public int getValue(int key) {
        return getValueOrDefault(key, 0);
    }

    public int getValueOrDefault(int key, int def) {
        return propMap.get(key) != null? propMap.get(key): def;
    }

    public List<Integer> keys() {
        return new ArrayList(propMap.keySet());
    }

    public void setValue(int key, int value) {
        propMap.put(key, value);
    }
}
