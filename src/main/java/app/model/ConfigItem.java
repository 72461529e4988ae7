package app.model;

import app.billing.ScreenFactory;

import java.io.Serializable;

public class ConfigItem implements Serializable {

    public int styleId;
    public boolean seen;

    public PropertyMap properties;

    public ConfigItem(int styleId) {
        this.styleId = styleId;
        this.properties = ScreenFactory.getScreenModel(styleId);
    }

    /**
     * Items with the same styleId are equal, regardless of seen state or properties.
     */
    @Override
    public boolean equals(Object obj) {
        var other = (ConfigItem) obj;
        return other.styleId == styleId;
    }
}
