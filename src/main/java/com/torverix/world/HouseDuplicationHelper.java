/*
 * Picks a low-relief spot in a target level near a given column, finds a source position in the
 * first level tied to the player, and either copies the block states in a box around that source
 * onto the spot or builds a small fixed cabin there. duplicatePlayerHouse drives the order:
 * ensureChunksLoaded on the target first, then findNaturalHousePlacement, then
 * findPlayerHouseOrigin, then copyOverworldHouse or buildFallbackStarterCabin, and finally hands
 * the spot to TorveRixStory. The copy filters states with isStructureOrFurniture and
 * isFurnitureOrDetail and runs in ordered passes, so detail blocks and block-entity data land
 * after the bulk. findSafeSurfaceFloor supplies every floor height by scanning a column downward.
 */
package com.torverix.world;

import com.torverix.TorveRixStory;
import com.torverix.entity.ai.TorveRixBuildTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class HouseDuplicationHelper {
    private static final int SCAN_RADIUS_XZ = 8;
    /**
     * Together with SCAN_UP_Y this sets the copied vertical window to dy -2..8, which is 11 layers
     * per column.
     */
    private static final int SCAN_DOWN_Y = 2;
    private static final int SCAN_UP_Y = 8;

    private HouseDuplicationHelper() {
    }

    /**
     * Returns the spot from findNaturalHousePlacement, which is also the centre for whichever
     * builder runs and the value stored through TorveRixStory.setDuplicatedHouse.
     */
    public static BlockPos duplicatePlayerHouse(ServerLevel overworld, ServerPlayer player, ServerLevel forestLevel, BlockPos targetArea) {
        // Loading comes first so the height reads and block writes below work on generated chunks;
        // 48 covers the 24-block search plus the ±3 sample offsets (27) and the search plus the
        // ±10 clearing box (34).
        ensureChunksLoaded(forestLevel, targetArea, 48);

        BlockPos naturalHouseSpot = findNaturalHousePlacement(forestLevel, targetArea.m_123341_(), targetArea.m_123343_(), 24);
        // A null here means no source was found, which selects the built-in cabin instead of a
        // copy.
        BlockPos overworldHouse = findPlayerHouseOrigin(overworld, player);
        if (overworldHouse != null) {
            copyOverworldHouse(overworld, overworldHouse, forestLevel, naturalHouseSpot);
        } else {
            buildFallbackStarterCabin(forestLevel, naturalHouseSpot);
        }

        TorveRixStory.setDuplicatedHouse(forestLevel, naturalHouseSpot);
        return naturalHouseSpot;
    }

    /**
     * Scans a coarse grid with step 4 over [-searchRadius, searchRadius] on both axes (13×13 = 169
     * candidates for 24), sampling 9 columns per candidate, and keeps the one with the smallest
     * spread between its highest and lowest sampled floor.
     */
    public static BlockPos findNaturalHousePlacement(ServerLevel level, int targetX, int targetZ, int searchRadius) {
        BlockPos bestPos = null;
        // Starting at Integer.MAX_VALUE lets the first valid candidate always become bestPos.
        int lowestVariance = Integer.MAX_VALUE;

        for (int ox = -searchRadius; ox <= searchRadius; ox += 4) {
            for (int oz = -searchRadius; oz <= searchRadius; oz += 4) {
                int cx = targetX + ox;
                int cz = targetZ + oz;
                
                int minY = Integer.MAX_VALUE;
                int maxY = Integer.MIN_VALUE;
                boolean valid = true;

                // Offsets -3, 0 and 3 on each axis form a 3×3 sample pattern around the candidate.
                for (int dx = -3; dx <= 3; dx += 3) {
                    for (int dz = -3; dz <= 3; dz += 3) {
                        int rawY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, cx + dx, cz + dz);
                        int y = findSafeSurfaceFloor(level, cx + dx, rawY, cz + dz);
                        // A floor within 20 of the m_141937_ value rejects the whole candidate;
                        // findSafeSurfaceFloor's lowest possible hit is that value + 12, so such
                        // deep hits always fail here.
                        if (y <= level.m_141937_() + 20) {
                            valid = false;
                            break;
                        }
                        if (y < minY) minY = y;
                        if (y > maxY) maxY = y;
                    }
                    // The inner break only leaves the dz loop, so this second check is needed to
                    // abandon the remaining samples.
                    if (!valid) break;
                }

                if (valid) {
                    int variance = maxY - minY;
                    if (variance < lowestVariance) {
                        lowestVariance = variance;
                        // The candidate is anchored at its lowest sampled floor, so its other
                        // samples sit up to variance blocks above it.
                        bestPos = new BlockPos(cx, minY, cz);
                        // Early exit: samples of 64, 64 and 65 give variance 1 and return at once,
                        // so the first such candidate in scan order (lowest ox, then lowest oz)
                        // wins over later ones; ties at larger variance also keep the earlier
                        // candidate because the comparison is strict.
                        if (variance <= 1) {
                            return bestPos;
                        }
                    }
                }
            }
        }

        // bestPos stays null only when every candidate had at least one rejected sample.
        if (bestPos != null) {
            return bestPos;
        }

        // Falls back to the single target column with no spread check; this may also be
        // findSafeSurfaceFloor's own fallback of 70.
        int defaultY = findSafeSurfaceFloor(level, targetX, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, targetX, targetZ), targetZ);
        return new BlockPos(targetX, defaultY, targetZ);
    }

    /**
     * Tries four sources in priority order and returns the first that holds: the saved house
     * position, the tracked home bed, a point near the respawn position, then any bed near the
     * player; null only if all fail.
     */
    public static BlockPos findPlayerHouseOrigin(ServerLevel overworld, ServerPlayer player) {
        BlockPos savedHouse = TorveRixStory.playerBuiltHouseOrNull(overworld);
        // The saved position is used only while its current state passes m_280296_.
        if (savedHouse != null && overworld.m_8055_(savedHouse).m_280296_()) {
            return savedHouse;
        }

        BlockPos bedPos = TorveRixBuildTracker.homeBedOrNull(player);
        // The tracked bed counts only while a BedBlock still stands there.
        if (bedPos != null && overworld.m_8055_(bedPos).m_60734_() instanceof BedBlock) {
            return bedPos;
        }

        BlockPos respawnPos = player.m_8961_();
        ResourceKey<Level> respawnDim = player.m_8963_();
        // This branch runs only when the respawn dimension equals Level.f_46428_.
        if (respawnPos != null && respawnDim == Level.f_46428_) {
            // Searches a 9×5×9 box (405 positions) and returns the first match in iteration order,
            // not the nearest; without a match the respawn position itself is returned.
            for (BlockPos check : BlockPos.m_121940_(respawnPos.m_7918_(-4, -2, -4), respawnPos.m_7918_(4, 2, 4))) {
                if (isStructureOrFurniture(overworld.m_8055_(check))) {
                    return check.m_7949_();
                }
            }
            return respawnPos;
        }

        BlockPos playerPos = player.m_20183_();
        // Last resort: up to 129×33×129 = 549,153 positions around the player are read, stopping
        // at the first BedBlock.
        for (BlockPos check : BlockPos.m_121940_(playerPos.m_7918_(-64, -16, -64), playerPos.m_7918_(64, 16, 64))) {
            if (overworld.m_8055_(check).m_60734_() instanceof BedBlock) {
                return check.m_7949_();
            }
        }

        return null;
    }

    /**
     * Source and destination use identical offsets from their centres, so the copy is a straight
     * translation with no rotation; the passes must run in this order so pass 2 finds the block
     * entities created by earlier placements.
     */
    private static void copyOverworldHouse(ServerLevel overworld, BlockPos sourceCenter, ServerLevel forestLevel, BlockPos destCenter) {
        // Bulldoze the destination footprint area overhead to ensure air above foundation floor
        for (int dx = -10; dx <= 10; dx++) {
            for (int dz = -10; dz <= 10; dz++) {
                // Clearing covers dy 0..13 over 21×21 columns; layers below destCenter are left
                // alone so the existing ground can serve as foundation.
                for (int dy = 0; dy <= 13; dy++) {
                    BlockPos p = destCenter.m_7918_(dx, dy, dz);
                    BlockState s = forestLevel.m_8055_(p);
                    // A state is replaced when it is in either tag, is m_60795_, or fails
                    // m_280296_; states passing m_280296_ outside both tags survive this pass.
                    if (s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13106_) || s.m_60795_() || !s.m_280296_()) {
                        forestLevel.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
                    }
                }
            }
        }

        // Pass 1: Copy blocks, filling natural terrain gaps if terrain is below floor Y
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int dy = -SCAN_DOWN_Y; dy <= SCAN_UP_Y; dy++) {
                    BlockPos src = sourceCenter.m_7918_(dx, dy, dz);
                    BlockPos dst = destCenter.m_7918_(dx, dy, dz);
                    BlockState srcState = overworld.m_8055_(src);

                    // Only states passing isStructureOrFurniture overwrite the destination; other
                    // source states matter only inside the interior box below.
                    if (isStructureOrFurniture(srcState)) {
                        forestLevel.m_7731_(dst, srcState, 18);
                        
                        // If copying a floor block (dy <= 0), scan down to support piling dirt foundations below
                        if (dy <= 0 && srcState.m_280296_()) {
                            BlockPos under = dst.m_7495_();
                            int downCount = 0;
                            while (downCount < 8 && (forestLevel.m_8055_(under).m_60795_() || !forestLevel.m_8055_(under).m_280296_())) {
                                forestLevel.m_7731_(under, Blocks.f_50493_.m_49966_(), 18);
                                under = under.m_7495_();
                                downCount++;
                            }
                        }
                    } else {
                        // Clear interior air at dy >= 0 in central 9x9 footprint
                        if (dy >= 0 && dy <= 4 && Math.abs(dx) <= 4 && Math.abs(dz) <= 4) {
                            if (srcState.m_60795_()) {
                                forestLevel.m_7731_(dst, Blocks.f_50016_.m_49966_(), 18);
                            }
                        }
                    }
                }
            }
        }

        // Pass 2: Copy furniture/detail blocks so they are placed after mass copy
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int dy = -SCAN_DOWN_Y; dy <= SCAN_UP_Y; dy++) {
                    BlockPos src = sourceCenter.m_7918_(dx, dy, dz);
                    BlockPos dst = destCenter.m_7918_(dx, dy, dz);
                    BlockState srcState = overworld.m_8055_(src);

                    // States matching isFurnitureOrDetail are written again here, after every
                    // structural block in the box is already in place.
                    if (isFurnitureOrDetail(srcState)) {
                        forestLevel.m_7731_(dst, srcState, 18);
                    }

                    // Block-entity data is copied for any source position holding one, whichever
                    // filter matched; the tag's x, y and z are rewritten to the destination so it
                    // loads at the new position, and nothing happens if the destination has no
                    // block entity.
                    BlockEntity srcBe = overworld.m_7702_(src);
                    if (srcBe != null) {
                        CompoundTag tag = srcBe.m_187480_();
                        tag.m_128405_("x", dst.m_123341_());
                        tag.m_128405_("y", dst.m_123342_());
                        tag.m_128405_("z", dst.m_123343_());
                        BlockEntity dstBe = forestLevel.m_7702_(dst);
                        if (dstBe != null) {
                            dstBe.m_142466_(tag);
                            dstBe.m_6596_();
                        }
                    }
                }
            }
        }

        // Pass 3: Place local grass lawn in a 1-block ring around the foundation
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                // Selects the perimeter of the 19×19 square (72 positions) one layer below the
                // centre, just outside the 17×17 copy box; only positions where m_60795_ holds are
                // filled.
                if (Math.abs(dx) == 9 || Math.abs(dz) == 9) {
                    BlockPos lawn = destCenter.m_7918_(dx, -1, dz);
                    if (forestLevel.m_8055_(lawn).m_60795_()) {
                        forestLevel.m_7731_(lawn, Blocks.f_50440_.m_49966_(), 18);
                    }
                }
            }
        }
    }

    /**
     * Builds a 7×7 cabin (r = 3): floor at -1, walls at heights 0..2, roof at 3 overhanging one
     * block north and south, door in the middle of the dz = -3 wall.
     */
    private static void buildFallbackStarterCabin(ServerLevel level, BlockPos center) {
        int r = 3;
        // Foundation and floor
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                BlockPos floorPos = center.m_7918_(dx, -1, dz);
                level.m_7731_(floorPos, Blocks.f_50652_.m_49966_(), 18);

                BlockPos under = floorPos.m_7495_();
                int downCount = 0;
                // Up to 6 blocks of f_50493_ fill below each floor block until a state passing
                // m_280296_ is met.
                while (downCount < 6 && !level.m_8055_(under).m_280296_()) {
                    level.m_7731_(under, Blocks.f_50493_.m_49966_(), 18);
                    under = under.m_7495_();
                    downCount++;
                }

                // Clears heights 0..5 over the whole footprint before the walls go in, so the
                // inside starts with one kind of state.
                for (int h = 0; h < 6; h++) {
                    level.m_7731_(center.m_7918_(dx, h, dz), Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }

        // Walls and glass windows
        for (int h = 0; h < 3; h++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    boolean edgeX = Math.abs(dx) == r;
                    boolean edgeZ = Math.abs(dz) == r;
                    if (edgeX || edgeZ) {
                        BlockPos p = center.m_7918_(dx, h, dz);
                        // The four corner columns get f_49999_.
                        if (edgeX && edgeZ) {
                            level.m_7731_(p, Blocks.f_49999_.m_49966_(), 18);
                        } else if (h == 1 && ((edgeX && Math.abs(dz) == 1) || (edgeZ && Math.abs(dx) == 1 && !(dz == -r && dx == 0)))) {
                            level.m_7731_(p, Blocks.f_50058_.m_49966_(), 18);
                        } else if (dz == -r && dx == 0) {
                            if (h == 0) {
                                level.m_7731_(p, Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER).m_61124_(DoorBlock.f_52726_, Direction.NORTH), 18);
                            } else if (h == 1) {
                                level.m_7731_(p, Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER).m_61124_(DoorBlock.f_52726_, Direction.NORTH), 18);
                            } else {
                                level.m_7731_(p, Blocks.f_50705_.m_49966_(), 18);
                            }
                        } else {
                            level.m_7731_(p, Blocks.f_50705_.m_49966_(), 18);
                        }
                    }
                }
            }
        }

        // Doorstep with cleared space above
        BlockPos doorStep = center.m_7918_(0, -1, -r - 1);
        level.m_7731_(doorStep, Blocks.f_50652_.m_49966_(), 18);
        level.m_7731_(doorStep.m_7494_(), Blocks.f_50016_.m_49966_(), 18);
        level.m_7731_(doorStep.m_6630_(2), Blocks.f_50016_.m_49966_(), 18);

        // Roof
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                if (dx == -r) {
                    level.m_7731_(center.m_7918_(dx, 3, dz), Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.EAST), 18);
                } else if (dx == r) {
                    level.m_7731_(center.m_7918_(dx, 3, dz), Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.WEST), 18);
                } else {
                    level.m_7731_(center.m_7918_(dx, 3, dz), Blocks.f_50705_.m_49966_(), 18);
                }
            }
        }

        // Interior furniture
        BlockPos bedFoot = center.m_7918_(2, 0, 2);
        BlockPos bedHead = center.m_7918_(2, 0, 1);
        level.m_7731_(bedFoot, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_49440_, BedPart.FOOT).m_61124_(BedBlock.f_54117_, Direction.NORTH), 18);
        level.m_7731_(bedHead, Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_49440_, BedPart.HEAD).m_61124_(BedBlock.f_54117_, Direction.NORTH), 18);
        level.m_7731_(center.m_7918_(-2, 0, 2), Blocks.f_50091_.m_49966_(), 18);
        level.m_7731_(center.m_7918_(-2, 0, 1), Blocks.f_50094_.m_49966_().m_61124_(AbstractFurnaceBlock.f_48683_, Direction.EAST), 18);
        level.m_7731_(center.m_7918_(-2, 0, -1), Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.EAST), 18);
        // The torch sits inside at dz = 2, height 2, facing NORTH, against the south wall at dz =
        // 3.
        level.m_7731_(center.m_7918_(0, 2, 2), Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, Direction.NORTH), 18);

        // Grass ring around the cabin where the ground is missing
        for (int dx = -r - 1; dx <= r + 1; dx++) {
            for (int dz = -r - 1; dz <= r + 1; dz++) {
                // Selects the 32 perimeter positions of the 9×9 square one layer below; the
                // doorstep placed earlier is not m_60795_, so it is kept.
                if (Math.abs(dx) == r + 1 || Math.abs(dz) == r + 1) {
                    BlockPos edge = center.m_7918_(dx, -1, dz);
                    if (level.m_8055_(edge).m_60795_()) {
                        level.m_7731_(edge, Blocks.f_50440_.m_49966_(), 18);
                    }
                }
            }
        }
    }

    /**
     * Used both to pick what pass 1 copies and to search around the respawn point; m_60795_ states
     * are rejected first, then 11 tags, 13 block classes and 11 specific blocks are accepted.
     */
    public static boolean isStructureOrFurniture(BlockState state) {
        if (state.m_60795_()) {
            return false;
        }

        if (state.m_204336_(BlockTags.f_13090_)
                || state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13096_)
                || state.m_204336_(BlockTags.f_13097_) || state.m_204336_(BlockTags.f_13095_)
                || state.m_204336_(BlockTags.f_13102_) || state.m_204336_(BlockTags.f_13098_)
                || state.m_204336_(BlockTags.f_13038_) || state.m_204336_(BlockTags.f_13089_)
                || state.m_204336_(BlockTags.f_215838_) || state.m_204336_(BlockTags.f_13032_)) {
            return true;
        }

        Block b = state.m_60734_();
        return b instanceof AbstractGlassBlock
                || b instanceof IronBarsBlock
                || b instanceof DoorBlock
                || b instanceof TrapDoorBlock
                || b instanceof SlabBlock
                || b instanceof StairBlock
                || b instanceof ChestBlock
                || b instanceof AbstractFurnaceBlock
                || b instanceof CraftingTableBlock
                || b instanceof TorchBlock
                || b instanceof LanternBlock
                || b instanceof AnvilBlock
                || b instanceof CarpetBlock
                || b == Blocks.f_50652_
                || b == Blocks.f_50222_
                || b == Blocks.f_50079_
                || b == Blocks.f_50470_
                || b == Blocks.f_50062_
                || b == Blocks.f_50064_
                || b == Blocks.f_50471_
                || b == Blocks.f_50394_
                || b == Blocks.f_50076_
                || b == Blocks.f_50078_
                || b == Blocks.f_50618_;
    }

    /**
     * Unlike isStructureOrFurniture, this list includes BedBlock, so beds are placed only in pass
     * 2 unless a tag in the other method also matches them.
     */
    public static boolean isFurnitureOrDetail(BlockState state) {
        Block b = state.m_60734_();
        return b instanceof DoorBlock
                || b instanceof BedBlock
                || b instanceof TorchBlock
                || b instanceof LanternBlock
                || b instanceof ChestBlock
                || b instanceof AbstractFurnaceBlock
                || b instanceof CraftingTableBlock
                || b instanceof CarpetBlock;
    }

    /**
     * Clamps the start to at most m_151558_ - 2 and at least m_141937_ + 30 (the max wins if these
     * cross), then steps down until it passes minY.
     */
    private static int findSafeSurfaceFloor(ServerLevel level, int x, int startY, int z) {
        int minY = level.m_141937_() + 10;
        int checkY = Math.max(minY + 20, Math.min(startY, level.m_151558_() - 2));
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(x, checkY, z);
        
        while (probe.m_123342_() > minY) {
            BlockState state = level.m_8055_(probe);
            if (!state.m_60795_()) {
                // Non-empty states that fail m_280296_ or the fluid check are skipped and the scan
                // continues below them.
                if (state.m_280296_() && state.m_60819_().m_76178_()) {
                    // Returns the position directly above the accepted state.
                    return probe.m_123342_() + 1;
                }
            }
            probe.m_122173_(Direction.DOWN);
        }
        return 70; // Fallback Y when no solid floor is found
    }

    /**
     * The arithmetic shift floors negative coordinates (-1 >> 4 is -1); with center x = 0 and
     * radius 48 this yields chunks -3..3, so 7×7 = 49 requests at ChunkStatus.f_62326_ with the
     * flag set to true.
     */
    private static void ensureChunksLoaded(ServerLevel level, BlockPos center, int radiusBlocks) {
        int minChunkX = (center.m_123341_() - radiusBlocks) >> 4;
        int maxChunkX = (center.m_123341_() + radiusBlocks) >> 4;
        int minChunkZ = (center.m_123343_() - radiusBlocks) >> 4;
        int maxChunkZ = (center.m_123343_() + radiusBlocks) >> 4;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                level.m_6522_(cx, cz, ChunkStatus.f_62326_, true);
            }
        }
    }
}
