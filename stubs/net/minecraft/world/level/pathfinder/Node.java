// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Node (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.pathfinder;

/** One cell of a path: the block the mob's feet stand in. */
public class Node {
    /** x */
    public final int f_77271_;
    /** y */
    public final int f_77272_;
    /** z */
    public final int f_77273_;

    public Node(int x, int y, int z) {
        this.f_77271_ = x;
        this.f_77272_ = y;
        this.f_77273_ = z;
    }

    @Override
    public String toString() {
        return "Node{" + f_77271_ + ", " + f_77272_ + ", " + f_77273_ + "}";
    }
}
