package com.torverix.entity.ai;

import com.torverix.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Short two-wide, two-tall tunnels dug through solid ground. Each tunnel keeps
 * the positions and states of the blocks it removed so it can be filled back in.
 *
 * World mutation is an explicit {@code worldChanges} consent flag: with it off,
 * nothing is carved.
 */
public final class TorveRixTunnels {
    private TorveRixTunnels() {}

    public static final class Tunnel {
        public final ServerLevel level;
        public final List<BlockPos> cells;
        public final List<BlockState> states;
        public final BlockPos innerStand; // floor cell at the far end of the tunnel
        public final long createdGameTime;
        private final AABB bounds;

        Tunnel(ServerLevel level, List<BlockPos> cells, List<BlockState> states,
               BlockPos innerStand, long createdGameTime) {
            this.level = level;
            this.cells = cells;
            this.states = states;
            this.innerStand = innerStand;
            this.createdGameTime = createdGameTime;
            // Min starts at the largest value and max at the smallest, so the first cell sets
            // both.
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            for (BlockPos p : cells) {
                minX = Math.min(minX, p.m_123341_()); minY = Math.min(minY, p.m_123342_()); minZ = Math.min(minZ, p.m_123343_());
                // +1.0 because each block spans from its coordinate up to the next whole number.
                maxX = Math.max(maxX, p.m_123341_() + 1.0); maxY = Math.max(maxY, p.m_123342_() + 1.0); maxZ = Math.max(maxZ, p.m_123343_() + 1.0);
            }
            // Padded 1.5 blocks on every side: cells at x 10..11 give a box from 8.5 to 13.5.
            bounds = new AABB(minX - 1.5, minY - 1.5, minZ - 1.5, maxX + 1.5, maxY + 1.5, maxZ + 1.5);
        }

        public boolean containsPlayer(Player player) {
            // Tests only the player's position point against the padded box.
            return bounds.m_82393_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        }
    }

    /** Tunnels keyed by the id of the entity bound to them. */
    private static final Map<Integer, Tunnel> BY_ACTOR = new HashMap<>();
    /**
     * 12000 ticks, 10 minutes at 20 ticks a second.
     */
    private static final long STALE_GAME_TICKS = 12000;

    public static void bindActor(int entityId, Tunnel tunnel) {
        // One tunnel per entity id; binding again replaces the previous one.
        BY_ACTOR.put(entityId, tunnel);
    }

    public static Tunnel tunnelOfActor(int entityId) {
        return BY_ACTOR.get(entityId);
    }

    public static void forgetActor(int entityId) {
        BY_ACTOR.remove(entityId);
    }

    public static void tick(ServerLevel level, long now) {
        if (BY_ACTOR.isEmpty()) return;
        var it = BY_ACTOR.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // Only the binding is dropped; the tunnel's blocks are not refilled here.
            if (e.getValue().level == level && now - e.getValue().createdGameTime > STALE_GAME_TICKS) {
                it.remove();
            }
        }
    }

    /**
     * Dig out {@code length} blocks of corridor from {@code mouth}, torched
     * every third block. Refuses if ANY cell is air, holds fluid or can see the
     * sky, or if any floor cell stands over air or fluid. Returns null, with
     * nothing changed, when the check fails or consent is off.
     */
    public static Tunnel carve(ServerLevel level, BlockPos mouth, int dx, int dz, int length) {
        if (!Config.worldChanges) return null;
        // (px, pz) is (dx, dz) turned a quarter turn: dx=1, dz=0 gives px=0, pz=1, so the second
        // column sits at +Z.
        final int px = -dz;
        final int pz = dx; // sideways direction for the tunnel's second column
        long now = level.m_46467_();
        // Every cell is checked before any block changes, so a refusal leaves the world untouched.
        // Slices start at i=1, so the mouth itself is never dug.
        for (int i = 1; i <= length; i++) {
            for (int w = 0; w < 2; w++) {
                for (int h = 0; h < 2; h++) {
                    BlockPos c = mouth.m_7918_(dx * i + px * w, h, dz * i + pz * w);
                    BlockState state = level.m_8055_(c);
                    if (state.m_60795_() || !state.m_60819_().m_76178_()
                            || level.m_45527_(c)) return null;
                    if (h == 0 && (level.m_8055_(c.m_7495_()).m_60795_()
                            || !level.m_8055_(c.m_7495_()).m_60819_().m_76178_())) return null;
                }
            }
        }
        // cells and states are parallel lists, four entries per slice in w-then-h order; fill
        // pairs them by index.
        List<BlockPos> cells = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        for (int i = 1; i <= length; i++) {
            for (int w = 0; w < 2; w++) {
                for (int h = 0; h < 2; h++) {
                    BlockPos c = mouth.m_7918_(dx * i + px * w, h, dz * i + pz * w);
                    cells.add(c.m_7949_());
                    // Read before the block is removed, so the recorded state is the pre-carve
                    // one.
                    states.add(level.m_8055_(c));
                    level.m_46961_(c, false);
                }
            }
            // Torch on the floor of every third slice.
            if (i % 3 == 0 && i < length) {
                // Length 7 torches slices 3 and 6, length 6 only slice 3; the last slice, holding
                // innerStand, never gets one. The torch sits on a recorded cell, so fill swaps it
                // back for the original block.
                level.m_7731_(mouth.m_7918_(dx * i, 0, dz * i),
                        Blocks.f_50081_.m_49966_(), 3);
            }
        }
        // Floor cell of the last slice, in the first column.
        BlockPos innerStand = mouth.m_7918_(dx * length, 0, dz * length);
        return new Tunnel(level, cells, states, innerStand, now);
    }

    /** Refill the recorded cells with the states they held before carving. */
    public static void fill(Tunnel tunnel) {
        // Only air or torch cells are restored; anything placed there since stays.
        List<BlockPos> cells = tunnel.cells;
        List<BlockState> states = tunnel.states;
        for (int i = 0; i < cells.size(); i++) {
            BlockPos p = cells.get(i);
            BlockState now = tunnel.level.m_8055_(p);
            if (now.m_60795_() || now.m_60734_() instanceof TorchBlock) {
                tunnel.level.m_7731_(p, states.get(i), 3);
            }
        }
    }
}
