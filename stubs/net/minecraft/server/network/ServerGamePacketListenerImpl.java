// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (host class, not the real game): plain behaviour for the mod.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection; the stand-in has no network, so only a kick does something. */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Kicks the player: the reason is recorded and printed, and the player leaves the world. */
    public void m_9942_(Component reason) {
        player.kicked(reason.getString());
    }
}
