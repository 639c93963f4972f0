package com.torverix.entity.ears;

import com.torverix.entity.TorveRixMood;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects microphone audio per player into UTTERANCES (≈ sentences).
 *
 * Speech-to-text models do far better on whole sentences than on the small
 * slices voice chat delivers, so audio is appended to a per-player buffer and
 * cut when the player stops talking for {@code SILENCE_MS}.
 *
 * Listening is only armed for players who are actually near a Green Steve.
 */
public final class MicBuffer {

    /** Voice chat delivers 48 kHz; Vosk models want 16 kHz. */
    private static final int SAMPLE_RATE = 16000;

    /** A player is "done talking" after this much silence. */
    private static final long SILENCE_MS = 900L;

    /** Ignore blips shorter than this. */
    private static final long MIN_SPEECH_MS = 400L;

    /** Hard cap so one endless ramble can't eat unbounded memory (20 s). */
    private static final int MAX_SAMPLES = SAMPLE_RATE * 20;

    /** How often the watcher checks for finished utterances. */
    private static final long CHECK_EVERY_MS = 100L;

    /** player UUID -> in-progress utterance. */
    private static final Map<UUID, Utterance> OPEN = new ConcurrentHashMap<>();

    private static volatile boolean running;
    private static Thread worker;

    private MicBuffer() {}

    /** Feed one chunk of 16 kHz PCM from a player. Call from the voice thread. */
    public static void feed(UUID speaker, short[] pcm16k) {
        if (!running || speaker == null || pcm16k == null || pcm16k.length == 0) return;
        // The gate runs before computeIfAbsent, so players far from a Steve never get a
        // 320,000-sample buffer.
        if (!TorveRixEars.isNearASteve(speaker)) return;

        Utterance u = OPEN.computeIfAbsent(speaker, id -> new Utterance());
        synchronized (u) {
            // Once 20 s are buffered, extra audio is discarded. lastSound still advances, so the
            // utterance stays open until the player goes quiet.
            int room = MAX_SAMPLES - u.len;
            int take = Math.min(room, pcm16k.length);
            if (take > 0) {
                System.arraycopy(pcm16k, 0, u.samples, u.len, take);
                u.len += take;
            }
        }
        // Written outside the lock. The field is volatile so the watcher thread sees the newest
        // time.
        u.lastSound = System.currentTimeMillis();
    }

    public static synchronized void start() {
        // Repeated starts are ignored, so there is at most one watcher thread.
        if (running) return;
        running = true;
        worker = new Thread(MicBuffer::run, "TorveRix-Ears");
        worker.setDaemon(true);
        worker.start();
        TorveRixEars.LOGGER.info("[Green Steve] listening for voices");
    }

    public static synchronized void stop() {
        running = false;
        if (worker != null) {
            // The interrupt wakes the sleep in run, which then returns.
            worker.interrupt();
            worker = null;
        }
        OPEN.clear();
    }

    // ------------------------------------------------------------------ //

    private static void run() {
        while (running) {
            try {
                Thread.sleep(CHECK_EVERY_MS);
            } catch (InterruptedException e) {
                return;
            }

            long now = System.currentTimeMillis();
            Iterator<Map.Entry<UUID, Utterance>> it = OPEN.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Utterance> e = it.next();
                // Checks run every 100 ms, so an utterance is cut between 900 and 1000 ms after
                // its last chunk.
                if (now - e.getValue().lastSound < SILENCE_MS) continue; // still talking
                // Removed before finishing, so new audio from this speaker opens a fresh
                // utterance.
                it.remove();
                finish(e.getKey(), e.getValue());
            }
        }
    }

    /** A player stopped talking: transcribe what they said. */
    private static void finish(UUID speaker, Utterance u) {
        short[] sentence;
        synchronized (u) {
            // 6400 samples give 400 ms and are kept. 6399 samples give 399 ms and are dropped.
            long spokenMs = u.len * 1000L / SAMPLE_RATE;
            if (spokenMs < MIN_SPEECH_MS) return;
            // The copy is trimmed to len, so the recogniser gets only the spoken samples.
            sentence = Arrays.copyOf(u.samples, u.len);
        }

        try {
            // This runs on the watcher thread. Other players' finished utterances wait until
            // transcription returns.
            if (!SpeechToText.isModelAvailable()) {
                TorveRixEars.notifyNoModel(speaker);
                return;
            }
            String text = SpeechToText.transcribe(sentence);
            if (text == null || text.isBlank()) {
                return;
            }
            TorveRixEars.LOGGER.info("[Green Steve] heard {}: \"{}\"", speaker, text);
            TorveRixMood.reportSpeech(speaker, text);
        } catch (Exception e) {
            // never let transcription problems break the audio pipeline
            TorveRixEars.LOGGER.error("[Green Steve] could not understand speech", e);
        }
    }

    /** Fixed-cap sample buffer for one player's current sentence. */
    private static final class Utterance {
        /**
         * The full 20 s is allocated up front, so appends never resize the array.
         */
        private final short[] samples = new short[MAX_SAMPLES];
        private int len;
        /** Starts at creation, so the watcher does not cut a new utterance before its first append. */
        private volatile long lastSound = System.currentTimeMillis();
    }
}
