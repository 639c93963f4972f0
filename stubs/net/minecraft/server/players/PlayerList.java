// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (host class, not the real game): plain behaviour for the mod.
package net.minecraft.server.players;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The players online. A name always gets the same (offline-mode) UUID; a player who left comes
 * back where they were, also after a restart (saved in <worldDir>/playerdata/<uuid>.dat).
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins (a new player object, as in the game; at the world spawn the first time, respawned if it left dead); PlayerLoggedInEvent is posted. */
    public synchronized ServerPlayer login(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer online = m_11259_(uuid);
        if (online != null) return online;
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, name, uuid);
        Path file = dataFile(uuid);
        if (Files.exists(file)) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                player.loadData(CompoundTag.read(in));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read " + file, e);
            }
        } else {
            BlockPos spawn = overworld.m_220360_();
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        }
        player.m_9236_().m_7967_(player);
        if (player.m_21224_()) player.respawn();
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: its data is saved and it is removed from its level. */
    public synchronized void logout(ServerPlayer player) {
        if (!players.remove(player)) return;
        save(player);
        player.m_146870_();
    }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public List<ServerPlayer> m_11314_() { return players; }

    /** Host: writes every online player's data. */
    public void saveAll() { players.forEach(this::save); }

    private void save(ServerPlayer player) {
        Path file = dataFile(player.m_20148_());
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                player.saveData().write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
    }

    private Path dataFile(UUID uuid) {
        return server.getWorldPath().resolve("playerdata").resolve(uuid + ".dat");
    }
}
