package com.torverix.entity;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.torverix.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;

/** The story's shared setup: a fresh world with story settings, and a desert temple trap to step on. */
final class StoryWorld {
    private StoryWorld() {
    }

    /** A fresh game folder whose [story] section is testMode = true plus the given lines; the server is started. */
    static MinecraftServer start(String storyLines) {
        Path game = TestGame.freshGameDir();
        try {
            Files.createDirectories(game.resolve("config"));
            Files.writeString(game.resolve("config/torverix-common.toml"), "[story]\n" + storyLines
                    + (storyLines.contains("testMode") ? "" : "testMode = true\n"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.get().loadConfigs();
        MinecraftServer server = new MinecraftServer(game.resolve("world"));
        server.start();
        return server;
    }

    /**
     * A desert temple's pit: a stone plate on TNT, more TNT three blocks down, and the temple's
     * sandstone floor 13 blocks above, which the shaft goes through.
     */
    static void buildTrap(ServerLevel level, BlockPos plate) {
        level.m_7731_(plate.m_7918_(0, -1, 0), Blocks.f_50077_.m_49966_(), 2);
        level.m_7731_(plate.m_7918_(0, -3, 0), Blocks.f_50077_.m_49966_(), 2);
        level.m_7731_(plate, Blocks.STONE_PRESSURE_PLATE.m_49966_(), 2);
        for (BlockPos pos : BlockPos.m_121940_(plate.m_7918_(-4, 13, -4), plate.m_7918_(4, 13, 4))) {
            level.m_7731_(pos.m_7949_(), Blocks.f_50062_.m_49966_(), 2);
        }
    }

    /** The player walks onto the plate. */
    static void stepOn(ServerPlayer player, BlockPos plate) {
        player.m_8999_(player.m_284548_(), plate.m_123341_() + 0.5, plate.m_123342_(), plate.m_123343_() + 0.5, 0.0F, 0.0F);
    }

    /** Ticks until the player is kicked (the trap scene and the vault take under 300 ticks in test mode). */
    static String runUntilKicked(MinecraftServer server, ServerPlayer player) {
        for (int t = 0; t < 600 && player.kickReason() == null; t++) server.tickServer();
        assertNotNull(player.kickReason(), "the player is kicked");
        return player.kickReason();
    }
}
