/*
 * Pairs a style id with two values looked up once from EffectFactory when the item is built.
 * titleRes holds the cached effect's priority, and properties holds the effect's default
 * parameters.
 */
package app.model;

import animation.indicator.EffectFactory;

import java.io.Serializable;

public class StyleItem implements Serializable {

    public int styleId;
    public int titleRes;
    public boolean isSeen;

    public PropertyMap properties;

    public StyleItem(int styleId) {
        this.styleId = styleId;
        this.titleRes = EffectFactory.getCachedEffect(styleId).priority;
        this.properties = EffectFactory.getDefaultParams(styleId);
    }

    /**
     * Two items with the same styleId are equal, whatever their seen state or properties.
     */
    @Override
    public boolean equals(Object obj) {
        var other = (StyleItem) obj;
        return other.styleId == styleId;
    }

}
