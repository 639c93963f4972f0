// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ground navigation: a bounded A* over standable cells (feet and head free of collision, a floor
 * below or water), steps of one block up, falls of up to three, diagonals when both sides are
 * open. Water costs the mob's WATER malus and is never entered when that malus is negative. An
 * unreachable target gives a path to the closest cell reached, or none if no cell is closer than
 * the mob's own. tick() walks the path through the move control.
 */
public class PathNavigation {
    private static final int MAX_VISITED = 1000;
    private static final int MAX_FALL = 3;
    private static final int STUCK_CHECK_TICKS = 100;

    protected final Mob mob;
    private Path path;
    private double speed;
    private int tickCount;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.f_82478_;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo(x, y, z, speed): true if a path with somewhere to go was set. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        return moveTo(m_26524_(x, y, z, 1), speed);
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        return moveTo(m_26524_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 1), speed);
    }

    /** isDone */
    public boolean m_26571_() {
        return path == null || path.m_77392_();
    }

    /** stop */
    public void m_26573_() {
        path = null;
    }

    /** getPath */
    public Path m_26570_() {
        return path;
    }

    private boolean moveTo(Path newPath, double speed) {
        path = newPath;
        if (newPath == null) return false;
        this.speed = speed;
        if (newPath.getNodeCount() > 1) newPath.advance(); // the first node is the cell the mob is in
        lastStuckCheck = tickCount;
        lastStuckCheckPos = mob.m_20182_();
        return !newPath.m_77392_();
    }

    public void tick() {
        tickCount++;
        if (m_26571_()) return;
        Node next = path.getNextNode();
        double reach = mob.m_20205_() > 0.75F ? mob.m_20205_() / 2.0 : 0.75 - mob.m_20205_() / 2.0;
        if (Math.abs(mob.m_20185_() - (next.f_77271_ + 0.5)) < reach
                && Math.abs(mob.m_20189_() - (next.f_77273_ + 0.5)) < reach
                && Math.abs(mob.m_20186_() - next.f_77272_) < 1.0) {
            path.advance();
            if (path.m_77392_()) return;
            next = path.getNextNode();
        }
        if (tickCount - lastStuckCheck >= STUCK_CHECK_TICKS) {
            Vec3 pos = mob.m_20182_();
            // Less than a block in 100 ticks: give up, as the game does with a stuck mob.
            if (pos.m_82531_(lastStuckCheckPos.f_82479_, lastStuckCheckPos.f_82480_, lastStuckCheckPos.f_82481_) < 1.0) {
                m_26573_();
                return;
            }
            lastStuckCheck = tickCount;
            lastStuckCheckPos = pos;
        }
        mob.m_21566_().m_6849_(next.f_77271_ + 0.5, next.f_77272_, next.f_77273_ + 0.5, speed);
    }

    /** createPath(x, y, z, accuracy): accuracy is how many blocks (Manhattan) from the target count as there. */
    public Path m_26524_(double x, double y, double z, int accuracy) {
        if (!mob.m_20096_() && !mob.m_20069_() && !mob.m_20159_()) return null;
        AttributeInstance follow = mob.m_21051_(Attributes.f_22277_);
        double range = follow == null ? 16.0 : follow.m_22115_();
        return new Search(mob.m_20183_(), Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z), accuracy, range).run();
    }

    private static final class Step {
        final int x, y, z;
        final Step parent;
        final double cost, toTarget;
        final int length;

        Step(int x, int y, int z, Step parent, double cost, double toTarget) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.parent = parent;
            this.cost = cost;
            this.toTarget = toTarget;
            this.length = parent == null ? 1 : parent.length + 1;
        }
    }

    private final class Search {
        private final Level level = mob.m_9236_();
        private final int height = Math.max(1, (int) Math.ceil(mob.m_20206_()));
        private final Map<Long, BlockPathTypes> types = new HashMap<>();
        private final BlockPos start;
        private final int tx, ty, tz, accuracy;
        private final double range;

        Search(BlockPos start, int tx, int ty, int tz, int accuracy, double range) {
            this.start = start;
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
            this.accuracy = accuracy;
            this.range = range;
        }

        Path run() {
            PriorityQueue<Step> open = new PriorityQueue<>((a, b) -> Double.compare(a.cost + a.toTarget, b.cost + b.toTarget));
            Map<Long, Double> bestCost = new HashMap<>();
            Step first = step(start.m_123341_(), start.m_123342_(), start.m_123343_(), null, 0.0);
            open.add(first);
            bestCost.put(key(first.x, first.y, first.z), 0.0);
            Step closest = first;
            int visited = 0;
            while (!open.isEmpty() && visited < MAX_VISITED) {
                Step s = open.poll();
                if (s.cost > bestCost.getOrDefault(key(s.x, s.y, s.z), Double.MAX_VALUE)) continue;
                visited++;
                if (Math.abs(s.x - tx) + Math.abs(s.y - ty) + Math.abs(s.z - tz) <= accuracy) return toPath(s, true);
                if (s.toTarget < closest.toTarget || (s.toTarget == closest.toTarget && s.length < closest.length)) closest = s;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) continue;
                        int nx = s.x + dx, nz = s.z + dz;
                        double hx = nx - start.m_123341_(), hz = nz - start.m_123343_();
                        if (hx * hx + hz * hz > range * range) continue;
                        Integer ny = landing(s, nx, nz);
                        if (ny == null) continue;
                        if (dx != 0 && dz != 0) {
                            // diagonals only at one level and past two open sides
                            Integer a = landing(s, s.x + dx, s.z), b = landing(s, s.x, s.z + dz);
                            if (ny != s.y || a == null || a != s.y || b == null || b != s.y) continue;
                        }
                        double cost = s.cost + (dx != 0 && dz != 0 ? Math.sqrt(2.0) : 1.0)
                                + Math.abs(ny - s.y) * 0.5 + malus(type(nx, ny, nz));
                        long k = key(nx, ny, nz);
                        if (cost < bestCost.getOrDefault(k, Double.MAX_VALUE)) {
                            bestCost.put(k, cost);
                            open.add(step(nx, ny, nz, s, cost));
                        }
                    }
                }
            }
            return closest == first ? null : toPath(closest, false);
        }

        /** The y a mob stepping from s into column (x, z) ends at: level, one up, or up to three down. */
        private Integer landing(Step s, int x, int z) {
            BlockPathTypes t = type(x, s.y, z);
            if (allowed(t)) return s.y;
            if (t == BlockPathTypes.BLOCKED) {
                // a step up needs room above the mob's own head
                return free(s.x, s.y + height, s.z) && allowed(type(x, s.y + 1, z)) ? s.y + 1 : null;
            }
            if (t != BlockPathTypes.OPEN) return null;
            for (int d = 1; d <= MAX_FALL; d++) {
                BlockPathTypes below = type(x, s.y - d, z);
                if (allowed(below)) return s.y - d;
                if (below != BlockPathTypes.OPEN) return null;
            }
            return null;
        }

        private boolean allowed(BlockPathTypes t) {
            return (t == BlockPathTypes.WALKABLE || t == BlockPathTypes.WATER) && malus(t) >= 0.0F;
        }

        private float malus(BlockPathTypes t) {
            return mob.getPathfindingMalus(t);
        }

        /** BLOCKED (no room), WATER (in or on water), WALKABLE (floor below) or OPEN (nothing to stand on). */
        private BlockPathTypes type(int x, int y, int z) {
            return types.computeIfAbsent(key(x, y, z), k -> {
                for (int i = 0; i < height; i++) {
                    if (!free(x, y + i, z)) return BlockPathTypes.BLOCKED;
                }
                BlockPos feet = new BlockPos(x, y, z);
                if (!level.m_8055_(feet).m_60819_().m_76178_()) return BlockPathTypes.WATER;
                BlockPos floor = feet.m_7495_();
                BlockState below = level.m_8055_(floor);
                VoxelShape shape = below.m_60812_(level, floor);
                if (!shape.m_83281_()) {
                    // taller than a block (fences, walls): nothing to stand on at this height
                    return shape.m_83297_(Direction.Axis.Y) > 1.0 ? BlockPathTypes.BLOCKED : BlockPathTypes.WALKABLE;
                }
                return below.m_60819_().m_76178_() ? BlockPathTypes.OPEN : BlockPathTypes.WATER;
            });
        }

        private boolean free(int x, int y, int z) {
            BlockPos pos = new BlockPos(x, y, z);
            return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
        }

        private Step step(int x, int y, int z, Step parent, double cost) {
            double dx = x - tx, dy = y - ty, dz = z - tz;
            return new Step(x, y, z, parent, cost, Math.sqrt(dx * dx + dy * dy + dz * dz));
        }

        private Path toPath(Step end, boolean reached) {
            List<Node> nodes = new ArrayList<>();
            for (Step s = end; s != null; s = s.parent) nodes.add(new Node(s.x, s.y, s.z));
            Collections.reverse(nodes);
            return new Path(nodes, reached);
        }

        private long key(int x, int y, int z) {
            return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
        }
    }
}
