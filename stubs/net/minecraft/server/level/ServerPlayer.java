// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (host class, not the real game): plain behaviour for the mod.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.level.BlockEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A player on the server. The host drives it: chat, placeBlock, breakBlock post the events the game
 * would; messages it is sent and the reason of a kick are recorded and printed.
 */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this); // connection
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<String> receivedMessages = new ArrayList<>();
    private final List<Component> receivedComponents = new ArrayList<>();
    private String kickReason;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name);
        this.server = server;
        setUUID(uuid);
    }

    public PlayerAdvancements m_8960_() { return advancements; }

    public BlockPos m_8961_() { return respawnPosition; }

    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    /** Host: sets the respawn point (a bed), or clears it with a null pos. */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos == null ? null : pos.m_7949_();
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** Host: a dead player comes back with full health at its respawn point (else the world spawn), as after the death screen. */
    public void respawn() {
        ServerLevel level = respawnPosition == null ? null : server.m_129880_(respawnDimension);
        BlockPos at = level != null ? respawnPosition : server.m_129783_().m_220360_();
        if (level == null) level = server.m_129783_();
        setHealth(getMaxHealth());
        m_21219_();
        f_19789_ = 0;
        m_8999_(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, m_146908_(), 0.0F);
    }

    /** Moves the player to a place in the given level (leaving its current level if different). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        if (level != m_9236_()) {
            m_9236_().removeEntity(this);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        m_20334_(0, 0, 0);
    }

    @Override
    public void m_213846_(Component message) {
        receivedMessages.add(message.getString());
        receivedComponents.add(message);
        System.out.println("[chat to " + m_7755_().getString() + "] " + message.getString());
    }

    // ---- host actions ----

    /** The player says something: posts ServerChatEvent; unless cancelled every player sees "<name> text". */
    public void chat(String text) {
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(this, text))) return;
        Component line = Component.m_237113_("<" + m_7755_().getString() + "> " + text);
        server.m_6846_().m_11314_().forEach(p -> p.m_213846_(line));
    }

    /** The player places a block: set, then EntityPlaceEvent; a cancelled place is undone. */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        BlockState old = m_9236_().m_8055_(pos);
        if (!m_9236_().m_7731_(pos, state, 3)) return false;
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(m_9236_(), pos.m_7949_(), state, this))) return true;
        m_9236_().m_7731_(pos, old, 3);
        return false;
    }

    /** The player breaks a block: BreakEvent, and unless cancelled the block is destroyed. */
    public boolean breakBlock(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        if (state.m_60795_() || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(m_9236_(), pos.m_7949_(), state, this))) return false;
        return m_9236_().m_46961_(pos, true);
    }

    /** Every message the player was sent, oldest first. */
    public List<String> receivedMessages() { return receivedMessages; }

    /** The same messages as sent, with their formatting (colour). */
    public List<Component> receivedComponents() { return receivedComponents; }

    /** The reason of the last kick, or null if never kicked. */
    public String kickReason() { return kickReason; }

    /** Host: called by the connection on a kick. */
    public void kicked(String reason) {
        kickReason = reason;
        System.out.println("[kick " + m_7755_().getString() + "] " + reason);
        server.m_6846_().logout(this);
    }

    /** Host: what outlives a restart (place, look, health, game mode, respawn point, advancements). */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        tag.putDouble("X", m_20185_());
        tag.putDouble("Y", m_20186_());
        tag.putDouble("Z", m_20189_());
        tag.putDouble("YRot", m_146908_());
        tag.putDouble("XRot", m_146909_());
        tag.putDouble("Health", getHealth());
        tag.m_128359_("GameMode", getGameMode().name());
        if (respawnPosition != null) {
            tag.m_128359_("RespawnDimension", respawnDimension.m_135782_().toString());
            tag.m_128405_("RespawnX", respawnPosition.m_123341_());
            tag.m_128405_("RespawnY", respawnPosition.m_123342_());
            tag.m_128405_("RespawnZ", respawnPosition.m_123343_());
        }
        tag.put("Advancements", advancements.save());
        return tag;
    }

    /** Host: restores saveData's tag (a missing level means the overworld). */
    public void loadData(CompoundTag tag) {
        ServerLevel level = server.m_129880_(dimension(tag.m_128461_("Dimension")));
        if (level != null && level != m_9236_()) setLevel(level);
        m_7678_(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), (float) tag.getDouble("YRot"), (float) tag.getDouble("XRot"));
        setHealth((float) tag.getDouble("Health"));
        setGameMode(GameMode.valueOf(tag.m_128461_("GameMode")));
        if (tag.m_128441_("RespawnX")) {
            setRespawnPosition(dimension(tag.m_128461_("RespawnDimension")),
                    new BlockPos(tag.m_128451_("RespawnX"), tag.m_128451_("RespawnY"), tag.m_128451_("RespawnZ")));
        }
        advancements.load(tag.getCompound("Advancements"), server.m_129889_());
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }
}
