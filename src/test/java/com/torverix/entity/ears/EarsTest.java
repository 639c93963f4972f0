package com.torverix.entity.ears;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torverix.ModEntities;
import com.torverix.TestGame;
import com.torverix.entity.TorveRixEntity;
import com.torverix.world.ModDimensions;

import de.maxhenkel.voicechat.VoiceHost;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;

/**
 * Green Steve's ears as the host joins them: the voice host loads the mod's plugin, the server
 * starts, a player speaks through the voice client (20 ms Opus packets at their real cadence) and
 * then stops sending, as a voice-activated client does when the player goes quiet.
 */
class EarsTest {
    private static final String HINT = "Green Steve hears your voice but cannot understand the words yet - "
            + "see README-EARS.md (speech model folder)";
    /** A code-3 Opus packet without its frame count byte: the decoder rejects it. */
    private static final byte[] CORRUPT = {3};

    private static Path gameDir;
    private static int worlds;
    private MinecraftServer server;

    @BeforeAll
    static void loadTheGame() {
        gameDir = TestGame.freshGameDir();
        VoiceHost.get().loadPlugins(ModLoader.get().modClasses());
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    void nearbySpeechGetsTheNoModelHintOncePerServerStart() throws Exception {
        // A half-installed model (no am/ folder) is no model.
        Files.createDirectories(gameDir.resolve("config/torverix/speech-model/conf"));
        Path world = gameDir.resolve("world-" + worlds++);
        server = startServer(world);
        assertTrue(earsWorker().isAlive(), "the server start starts the listening worker");
        ServerPlayer alex = server.m_6846_().login("Alex");
        placeSteve(server.m_129783_(), alex.m_20185_() + 3, alex.m_20186_(), alex.m_20189_());
        server.tickServer();

        speak(tone(30), alex);
        awaitHint(alex);
        speak(tone(30), alex);
        quietWait();
        assertEquals(1, hints(alex), "the hint comes once per server start");

        Thread worker = earsWorker();
        server.stop();
        server = null;
        worker.join(1000);
        assertFalse(worker.isAlive(), "the server stop ends the listening worker");

        server = startServer(world);
        alex = server.m_6846_().login("Alex");
        placeSteve(server.m_129783_(), alex.m_20185_() + 3, alex.m_20186_(), alex.m_20189_());
        server.tickServer();
        speak(tone(30), alex);
        awaitHint(alex);
    }

    @Test
    void onlyPlayersWithin16BlocksOfASteveInTheirDimensionAreHeard() throws Exception {
        server = startServer(gameDir.resolve("world-" + worlds++));
        ServerPlayer alex = server.m_6846_().login("Alex");
        ServerPlayer bea = server.m_6846_().login("Bea");
        ServerPlayer cy = server.m_6846_().login("Cy");
        server.tickServer(); // tick 0 records the Steves: none yet
        TorveRixEntity steve = placeSteve(server.m_129783_(), alex.m_20185_() + 3, alex.m_20186_(), alex.m_20189_());
        server.tickServer(); // tick 1 records nothing

        speak(tone(30), alex);
        quietWait();
        assertEquals(0, hints(alex), "a new Steve hears only from the next once-a-second record");

        while (server.m_129921_() <= 20) server.tickServer(); // tick 20 records him
        assertTrue(steve.m_6084_());
        Vec3 at = steve.m_20182_();
        bea.m_7678_(at.f_82479_ + 16.5, at.f_82480_, at.f_82481_, 0, 0);
        cy.m_8999_(server.m_129880_(ModDimensions.RECREATED_FOREST_LEVEL), at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        speak(tone(30), bea, cy);
        quietWait();
        assertEquals(0, hints(bea), "16.5 blocks away is out of range");
        assertEquals(0, hints(cy), "a Steve at the same spot in another dimension does not hear");

        double z = at.f_82481_ + 16;
        assertEquals(16.0, z - at.f_82481_, "premise: exactly 16 blocks");
        alex.m_7678_(at.f_82479_, at.f_82480_, z, 0, 0);
        speak(tone(30), alex);
        awaitHint(alex);
    }

    @Test
    void anUtteranceNeeds400msOfSpeechAndOnly900msOfQuietEndsIt() throws Exception {
        server = startServer(gameDir.resolve("world-" + worlds++));
        ServerPlayer alex = server.m_6846_().login("Alex");
        placeSteve(server.m_129783_(), alex.m_20185_() + 3, alex.m_20186_(), alex.m_20189_());
        server.tickServer();

        // 19 packets are 380 ms once cut to 16 kHz: a blip.
        speak(tone(19), alex);
        quietWait();
        assertEquals(0, hints(alex), "under 400 ms of speech is dropped");

        // 10 + 10 packets (400 ms) with a 0.5 s pause and a corrupt packet between: one utterance.
        List<byte[]> speech = tone(20);
        speak(speech.subList(0, 10), alex);
        Thread.sleep(500);
        VoiceHost.get().sendMicrophonePacket(alex.m_20148_(), CORRUPT);
        speak(speech.subList(10, 20), alex);
        awaitHint(alex);
    }

    // ---- the host's part ----

    private static MinecraftServer startServer(Path world) {
        MinecraftServer started = new MinecraftServer(world);
        started.start();
        return started;
    }

    private static TorveRixEntity placeSteve(ServerLevel level, double x, double y, double z) {
        TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
        steve.m_7678_(x, y, z, 0, 0);
        level.m_7967_(steve);
        return steve;
    }

    /** The voice client's microphone: a 440 Hz tone, encoded into this many 20 ms Opus packets. */
    private static List<byte[]> tone(int packets) {
        short[] pcm = new short[packets * VoiceHost.FRAME_SIZE];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / VoiceHost.SAMPLE_RATE));
        }
        return VoiceHost.encode(pcm);
    }

    /** Sends the packets from each speaker, one every 20 ms, then stops sending. */
    private static void speak(List<byte[]> packets, ServerPlayer... speakers) throws InterruptedException {
        long start = System.nanoTime();
        for (int i = 0; i < packets.size(); i++) {
            long wait = start + i * 20_000_000L - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            for (ServerPlayer speaker : speakers) {
                assertEquals(1, VoiceHost.get().sendMicrophonePacket(speaker.m_20148_(), packets.get(i)));
            }
        }
    }

    /** Long enough for an utterance to be finished (0.9-1.0 s), then one tick to deliver messages. */
    private void quietWait() throws InterruptedException {
        Thread.sleep(1300);
        server.tickServer();
    }

    /** Ticks the server (its tasks deliver messages) until the player has the hint, at most 2.5 s. */
    private void awaitHint(ServerPlayer player) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 2500;
        while (hints(player) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            server.tickServer();
        }
        assertEquals(1, hints(player));
    }

    private static long hints(ServerPlayer player) {
        return player.receivedMessages().stream().filter(HINT::equals).count();
    }

    private static Thread earsWorker() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TorveRix-Ears"))
                .findFirst().orElseThrow(() -> new AssertionError("no listening worker"));
    }
}
