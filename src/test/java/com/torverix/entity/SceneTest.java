package com.torverix.entity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.torverix.ModEntities;
import com.torverix.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModLoader;

/**
 * Shared by the spawner and act tests: the game loaded once with the class's settings file, a fresh world and
 * server for each test, and scene building on the flat overworld.
 */
public abstract class SceneTest {
    public static final BlockState AIR = Blocks.f_50016_.m_49966_();
    public static final BlockState STONE = Blocks.STONE.m_49966_();
    private static Path gameDir;
    private static int worlds;
    protected MinecraftServer server;
    protected ServerLevel level;

    /** The settings file; by default encounters are allowed at once (storyMode off, testMode on). */
    protected String settings() {
        return "[story]\nstoryMode = false\ntestMode = true\n";
    }

    @BeforeEach
    protected void startServer() throws Exception {
        if (gameDir == null) {
            gameDir = TestGame.freshGameDir();
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/torverix-common.toml"), settings());
            ModLoader.get();
        }
        server = new MinecraftServer(gameDir.resolve("world" + worlds++));
        server.start();
        level = server.m_129783_();
    }

    @AfterEach
    protected void stopServer() {
        server.stop();
    }

    protected List<TorveRixEntity> steves() {
        List<TorveRixEntity> found = new ArrayList<>();
        for (Entity e : level.m_8583_()) {
            if (e instanceof TorveRixEntity s) found.add(s);
        }
        return found;
    }

    /** Ticks until a Green Steve passing the filter is in the overworld, at most maxTicks; null if none came. */
    protected TorveRixEntity awaitSteve(int maxTicks, Predicate<TorveRixEntity> filter) {
        for (int t = 0; t < maxTicks; t++) {
            server.tickServer();
            for (TorveRixEntity s : steves()) {
                if (filter.test(s)) return s;
            }
        }
        return null;
    }

    /** Ticks until the condition holds, at most maxTicks: the ticks it took, or -1. */
    protected int ticksUntil(int maxTicks, BooleanSupplier condition) {
        for (int t = 1; t <= maxTicks; t++) {
            server.tickServer();
            if (condition.getAsBoolean()) return t;
        }
        return -1;
    }

    /** A Green Steve as /summon makes one: the type created, placed and added, nothing else. */
    protected TorveRixEntity summon(double x, double y, double z) {
        TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
        steve.m_7678_(x, y, z, 0, 0);
        level.m_7967_(steve);
        return steve;
    }

    /** An ambient actor as the spawner puts him in: created, placed, his flags set (the role's too), then added. */
    protected TorveRixEntity actor(double x, double y, double z, Consumer<TorveRixEntity> role) {
        TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
        steve.m_7678_(x, y, z, 0, 0);
        steve.setAmbientActor(true);
        role.accept(steve);
        level.m_7967_(steve);
        return steve;
    }

    protected void box(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) {
            level.m_7731_(p, state, 2);
        }
    }

    /** Log trunks (7 high, a leaf on top) every 3 blocks over the area; returns the logs. */
    protected List<BlockPos> trees(int x0, int x1, int z0, int z1) {
        List<BlockPos> logs = new ArrayList<>();
        for (int x = x0; x <= x1; x += 3) {
            for (int z = z0; z >= z1; z -= 3) {
                box(x, 64, z, x, 70, z, Blocks.f_49999_.m_49966_());
                level.m_7731_(new BlockPos(x, 71, z), Blocks.f_50050_.m_49966_(), 2);
                for (int y = 64; y <= 70; y++) logs.add(new BlockPos(x, y, z));
            }
        }
        return logs;
    }
}
