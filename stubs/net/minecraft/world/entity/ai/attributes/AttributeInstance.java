// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.attributes;

/** One attribute of one entity: a base value (the stand-in has no modifiers). */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** getBaseValue */
    public double m_22115_() {
        return baseValue;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        baseValue = value;
    }
}
