package com.torverix.entity.ears;

import com.torverix.entity.TorveRixEntity;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * GREEN STEVE'S EARS.
 *
 * Voice chat audio flows through {@link TorveRixVoicePlugin}, gets
 * cropped to speech-sized utterances by {@link MicBuffer}, and is turned into
 * words by {@link SpeechToText} (Vosk, fully offline).
 *
 * Every heard sentence is delivered to TorveRixMood#reportSpeech.
 *
 * Only players who are actually near Green Steve get listened to; everyone else
 * can talk as much as they want without Steve hearing anything.
 */
@Mod.EventBusSubscriber(modid = "torverix")
public final class TorveRixEars {

    /**
     * Shared by every class in this package so all Green Steve log lines come from one logger.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /** How far Green Steve can actually HEAR (also the listening gate). */
    public static final double HEAR_RANGE = 16.0;

    /** "dimension|Green Steve UUID" -> that Green Steve's position. */
    private static volatile Map<String, double[]> STEVE_SPOTS = new ConcurrentHashMap<>();

    /**
     * Volatile because it is written on the server thread and read from the voice-chat and
     * MicBuffer worker threads.
     */
    private static volatile MinecraftServer server;
    private static final AtomicBoolean NO_MODEL_TOLD = new AtomicBoolean(false);

    private TorveRixEars() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
        // Reset on every server start so each world session gets the no-model hint once.
        NO_MODEL_TOLD.set(false);
        MicBuffer.start();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Stop the worker before clearing positions so no utterance is finished against an emptied
        // map.
        MicBuffer.stop();
        STEVE_SPOTS.clear();
        server = null;
    }

    /**
     * Once a second: record where every Green Steve is, so we can tell if a
     * speaking player is close to one.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer mc = event.getServer();
        // Refreshes only when m_129921_() is a multiple of 20. Between refreshes, STEVE_SPOTS
        // keeps the last snapshot.
        if (mc == null || mc.m_129921_() % 20 != 0) {
            return;
        }
        // Filled anew and then swapped in, so Steves that were removed or changed dimension do not
        // linger and the worker threads never see the map half filled.
        Map<String, double[]> spots = new ConcurrentHashMap<>();
        for (ServerLevel level : mc.m_129785_()) {
            for (Object e : level.m_8583_()) {
                if (e instanceof TorveRixEntity steve) {
                    String dim = level.m_46472_().m_135782_().toString();
                    spots.put(dim + "|" + steve.m_20148_(),
                            new double[]{steve.m_20185_(), steve.m_20186_(), steve.m_20189_()});
                }
            }
        }
        STEVE_SPOTS = spots;
    }

    /** True if this player is close enough to a Green Steve to be listened to. */
    public static boolean isNearASteve(UUID playerId) {
        MinecraftServer mc = server;
        if (mc == null || playerId == null) {
            return false;
        }
        PlayerList players = mc.m_6846_();
        if (players == null) {
            return false;
        }
        ServerPlayer player = players.m_11259_(playerId);
        if (player == null) {
            return false;
        }
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        for (Map.Entry<String, double[]> e : STEVE_SPOTS.entrySet()) {
            // The trailing "|" stops a dimension id that is a prefix of a longer id from matching
            // that longer one.
            if (!e.getKey().startsWith(dim + "|")) {
                continue;
            }
            double[] pt = e.getValue();
            double dx = pt[0] - player.m_20185_();
            double dy = pt[1] - player.m_20186_();
            double dz = pt[2] - player.m_20189_();
            // Squared distances avoid a square root. A range of 16 compares against 256, so a
            // Steve exactly 16 blocks away still counts.
            if (dx * dx + dy * dy + dz * dz <= HEAR_RANGE * HEAR_RANGE) {
                return true;
            }
        }
        return false;
    }

    /** One-time help message: audio heard but no speech model installed. */
    public static void notifyNoModel(UUID playerId) {
        // The flag is set before the server and player checks. If no message can be sent, the hint
        // is still never retried this session.
        if (NO_MODEL_TOLD.getAndSet(true)) {
            return;
        }
        MinecraftServer mc = server;
        if (mc == null) {
            return;
        }
        ServerPlayer player = mc.m_6846_().m_11259_(playerId);
        if (player == null) {
            return;
        }
        // This is called from the MicBuffer worker thread, so the send is handed to the server
        // thread.
        mc.execute(() -> player.m_213846_(Component.m_237113_(
                "Green Steve hears your voice but cannot understand the words yet - "
                        + "see README-EARS.md (speech model folder)")));
    }
}
