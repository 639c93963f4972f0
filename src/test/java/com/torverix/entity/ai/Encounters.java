package com.torverix.entity.ai;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import com.torverix.ModEntities;
import com.torverix.TestGame;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;

/** The host's part shared by the encounter tests: a game with encounters allowed, a /summon, advancements. */
abstract class Encounters {
    static final String SETTINGS = "[story]\nstoryMode = false\ntestMode = true\n";
    static final Block STONE = Blocks.STONE;
    static MinecraftServer server;
    static ServerLevel level;

    /** Loads the mod with encounters allowed (story mode off, test mode on) and starts a server on flat ground. */
    @BeforeAll
    static void startGame() {
        Path gameDir = TestGame.freshGameDir();
        try {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/torverix-common.toml"), SETTINGS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.get();
        server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
        level = server.m_129783_();
    }

    /** Everyone logs out and every Green Steve is removed, so the next test starts clean. */
    @AfterEach
    void everyoneLeaves() {
        clear(server);
    }

    /** /summon torverix:green_steve x y z: the type created, placed and added, nothing else set. */
    static TorveRixEntity summon(ServerLevel level, double x, double y, double z) {
        TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
        steve.m_7678_(x, y, z, 0, 0);
        level.m_7967_(steve);
        return steve;
    }

    /** A player logged in and put at (x, y, z) looking along yaw. */
    static ServerPlayer player(MinecraftServer server, String name, double x, double y, double z, float yaw) {
        ServerPlayer player = server.m_6846_().login(name);
        player.m_7678_(x, y, z, yaw, 0);
        return player;
    }

    /** Fills the box between the corners (inclusive) with the block. */
    static void fill(ServerLevel level, int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) {
            level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 2);
        }
    }

    /** Everyone logs out and every Green Steve is removed, so the next test starts clean. */
    static void clear(MinecraftServer server) {
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) server.m_6846_().logout(p);
        for (ServerLevel level : server.m_129785_()) {
            for (var e : level.entities()) if (e instanceof TorveRixEntity) e.m_146870_();
        }
    }

    /** The yaw (game convention: 0 looks along +Z, 90 along -X) of the direction (dx, dz). */
    static float yaw(double dx, double dz) {
        return (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90;
    }

    /** An angle brought into -180..180. */
    static float wrap(float deg) {
        deg %= 360;
        return deg >= 180 ? deg - 360 : deg < -180 ? deg + 360 : deg;
    }

    /** Whether the player has earned torverix:<path>. */
    static boolean earned(ServerPlayer player, String path) {
        Advancement adv = player.m_20194_().m_129889_().m_136041_(new ResourceLocation("torverix", path));
        if (adv == null) throw new AssertionError("no advancement torverix:" + path);
        return player.m_8960_().m_135996_(adv).m_8193_();
    }
}
