// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Path (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.pathfinder;

import java.util.List;

/** Nodes from the mob's cell to the target (or to the closest cell reached), and the next one to walk to. */
public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int nextIndex;

    public Path(List<Node> nodes, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.reached = reached;
    }

    /** isDone */
    public boolean m_77392_() {
        return nextIndex >= nodes.size();
    }

    /** getEndNode */
    public Node m_77395_() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    public Node getNextNode() {
        return nodes.get(nextIndex);
    }

    public void advance() {
        nextIndex++;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    @Override
    public String toString() {
        return "Path{" + nodes.size() + " nodes, next " + nextIndex + (reached ? ", reaches target}" : ", partial}");
    }
}
