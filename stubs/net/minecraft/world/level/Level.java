// Stand-in for Minecraft's net.minecraft.world.level.Level (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * A world: blocks kept per chunk (flat ground on first touch, see ChunkAccess), block entities,
 * entities (by id and UUID) and players, one biome for the whole level. Build height -64..320.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld")); // OVERWORLD
    public final boolean f_46443_; // isClientSide
    private final ResourceKey<Level> dimension;
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>(); // safe to iterate while players leave
    private Holder<Biome> biome;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, ResourceKey<Biome> biome) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.biome = Biomes.holder(biome);
    }

    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public long m_46467_() { return gameTime; }

    public RandomSource m_213780_() { return random; }

    public DamageSources m_269111_() { return damageSources; }

    public int m_141937_() { return ChunkAccess.MIN_Y; }

    public int m_151558_() { return ChunkAccess.MAX_Y; }

    // ---- blocks ----

    public ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
        return chunks.computeIfAbsent(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL), k -> new ChunkAccess(chunkX, chunkZ));
    }

    private ChunkAccess chunkAt(BlockPos pos) {
        return m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, ChunkStatus.f_62326_, true);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < ChunkAccess.MIN_Y || y >= ChunkAccess.MAX_Y) return Blocks.f_50016_.m_49966_();
        return chunkAt(pos).getBlockState(pos.m_123341_() & 15, y, pos.m_123343_() & 15);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Sets the block; a new block gets its block entity; flag 1 posts NeighborNotifyEvent. False if nothing changed. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < ChunkAccess.MIN_Y || y >= ChunkAccess.MAX_Y) return false;
        BlockState old = chunkAt(pos).setBlockState(pos.m_123341_() & 15, y, pos.m_123343_() & 15, state);
        if (old == state) return false;
        BlockPos key = pos.m_7949_();
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            BlockEntity be = state.m_60734_().newBlockEntity(key, state);
            if (be != null) blockEntities.put(key, be);
        }
        if ((flags & 1) != 0) MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, key, state));
        return true;
    }

    /** Host: an entity stepped onto the pressure plate at pos; reported as the game does, by a neighbour notification. */
    public void pressPlate(BlockPos pos) {
        MinecraftForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos.m_7949_(), m_8055_(pos)));
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Breaks the block (no item drops in the stand-in); false if it was air. */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** No sky-blocking block above pos (glass and panes let the sky through); the block at pos itself does not count. */
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y < ChunkAccess.MAX_Y; y++) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).blocksSky()) return false;
        }
        return true;
    }

    /** One above the highest block that blocks motion (a collision shape or a fluid); NO_LEAVES skips leaves. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = ChunkAccess.MAX_Y - 1; y >= ChunkAccess.MIN_Y; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) continue;
            boolean blocks = !state.m_60812_(this, pos).m_83281_() || !state.m_60819_().m_76178_();
            if (blocks && !(type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && state.m_204336_(BlockTags.f_13035_))) return y + 1;
        }
        return ChunkAccess.MIN_Y;
    }

    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }

    /** Host: sets the biome of the whole level. */
    public void setBiome(ResourceKey<Biome> key) { this.biome = Biomes.holder(key); }

    /** Host: the world-space collision boxes of the blocks overlapping the area. */
    public List<AABB> blockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.m_14107_(area.minX); x <= Mth.m_14107_(area.maxX); x++) {
            for (int y = Mth.m_14107_(area.minY) - 1; y <= Mth.m_14107_(area.maxY); y++) {
                for (int z = Mth.m_14107_(area.minZ); z <= Mth.m_14107_(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    AABB box = m_8055_(pos).m_60812_(this, pos).bounds();
                    if (box != null && (box = box.move(x, y, z)).intersects(area)) boxes.add(box);
                }
            }
        }
        return boxes;
    }

    public boolean m_45756_(Entity entity, AABB box) { return m_45772_(box); }

    public boolean m_45772_(AABB box) { return blockCollisions(box).isEmpty(); }

    /** Ray march over the cells from..to; stops at the first block shape (collider or visual) or picked fluid. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
        int endX = Mth.m_14107_(to.f_82479_), endY = Mth.m_14107_(to.f_82480_), endZ = Mth.m_14107_(to.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.f_82479_ - x) : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.f_82480_ - y) : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.f_82481_ - z) : from.f_82481_ - z);
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            BlockHitResult hit = clipCell(ctx.blockShape(state, this, pos).bounds(), pos, from, to);
            if (hit == null && ctx.getFluidMode().canPick(state.m_60819_())) hit = clipCell(new AABB(0, 0, 0, 1, 1, 1), pos, from, to);
            if (hit != null) return hit;
            if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
            else if (ty <= tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        Direction face = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return new BlockHitResult(to, face, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_), true);
    }

    private static BlockHitResult clipCell(AABB local, BlockPos pos, Vec3 from, Vec3 to) {
        if (local == null) return null;
        AABB box = local.move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        Optional<Vec3> at = box.clip(from, to);
        if (at.isEmpty()) return null;
        Vec3 p = at.get();
        double e = 1.0E-7;
        Direction face = Math.abs(p.f_82479_ - box.minX) < e ? Direction.WEST : Math.abs(p.f_82479_ - box.maxX) < e ? Direction.EAST
                : Math.abs(p.f_82480_ - box.minY) < e ? Direction.DOWN : Math.abs(p.f_82480_ - box.maxY) < e ? Direction.UP
                : Math.abs(p.f_82481_ - box.minZ) < e ? Direction.NORTH : Direction.SOUTH;
        return new BlockHitResult(p, face, pos, false);
    }

    // ---- entities ----

    /** Adds an entity made for this level; false if it is removed or already here. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())) return false;
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        if (entity instanceof Player player) players.add(player);
        return true;
    }

    /** Host: takes the entity out of this level's lists (removal, or moving to another level). */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_()) == null) return;
        entitiesByUuid.remove(entity.m_20148_());
        players.remove(entity);
    }

    /** Host: ticks every entity once (one that was removed or moved away meanwhile is skipped). */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.m_213877_() && entity.m_9236_() == this) entity.tick();
        }
    }

    public Entity m_6815_(int id) { return entities.get(id); }

    public Player m_46003_(UUID uuid) { return entitiesByUuid.get(uuid) instanceof Player p ? p : null; }

    public List<? extends Player> m_6907_() { return players; }

    /** Host: every entity in the level. */
    public Iterable<Entity> entities() { return List.copyOf(entities.values()); }

    /** Nearest player within dist (negative: any distance) that passes the filter. */
    public Player m_5788_(double x, double y, double z, double dist, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = dist < 0 ? Double.MAX_VALUE : dist * dist;
        for (Player p : players) {
            double d = p.m_20275_(x, y, z);
            if (d < bestSq && (filter == null || filter.test(p))) { best = p; bestSq = d; }
        }
        return best;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    /** The two-argument form leaves out spectators, as the game does. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    // ---- effects and explosions ----

    /** Sounds are client effects: the stand-in plays nothing. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** The crack overlay is a client effect: nothing to keep. */
    public void m_6801_(int breakerId, BlockPos pos, int stage) {
    }

    /** Posts ExplosionEvent.Start; unless cancelled the explosion hurts entities and (unless NONE) breaks blocks. */
    public Explosion m_254849_(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, power, interaction != ExplosionInteraction.NONE);
        if (!f_46443_ && !MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) explosion.explode();
        return explosion;
    }

    @Override
    public String toString() { return "Level[" + dimension.m_135782_() + "]"; }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
