// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (host class, not the real game): plain behaviour for the mod.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {}; // INT
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {}; // BOOLEAN
}
