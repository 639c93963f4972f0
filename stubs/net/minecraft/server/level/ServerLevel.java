// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (host class, not the real game): plain behaviour for the mod.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

import java.nio.file.Path;
import java.util.function.Predicate;

/** A level on the server, with its saved data in <dataFolder>. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private BlockPos sharedSpawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ResourceKey<Biome> biome, Path dataFolder) {
        super(dimension, false, biome);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Iterable<Entity> m_8583_() { return entities(); }

    /** The level has one biome, so the closest match is the start itself, or none. */
    public Pair<BlockPos, Holder<Biome>> m_215069_(Predicate<Holder<Biome>> filter, BlockPos pos, int radius, int hStep, int vStep) {
        Holder<Biome> biome = m_204166_(pos);
        return filter.test(biome) ? Pair.of(pos, biome) : null;
    }

    /** The world spawn: the surface at x=0, z=0 when first asked. */
    public BlockPos m_220360_() {
        if (sharedSpawn == null) sharedSpawn = new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        return sharedSpawn;
    }

    /** Particles are client effects; returns how many players (within 32 blocks) would be sent them. */
    public int m_8767_(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (Player p : m_6907_()) if (p.m_20275_(x, y, z) < 32 * 32) sent++;
        return sent;
    }

    /** Host: one tick: LevelTickEvent START, every entity, LevelTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        gameTime++;
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }
}
