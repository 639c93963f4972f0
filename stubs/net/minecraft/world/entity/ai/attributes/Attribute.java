// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
