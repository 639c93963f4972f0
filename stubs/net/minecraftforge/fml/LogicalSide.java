// Stand-in for Forge's net.minecraftforge.fml.LogicalSide (host class, not the real Forge).
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
