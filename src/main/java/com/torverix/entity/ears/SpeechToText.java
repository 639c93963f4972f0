package com.torverix.entity.ears;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * Turns short 16 kHz mono PCM utterances into words using a local Vosk model.
 * Fully offline - no cloud calls, nothing ever leaves the server.
 *
 * The model is loaded from disk rather than baked into the mod jar. Place an
 * unpacked Vosk model at:
 *
 *   <game>/config/torverix/speech-model/
 *       am/
 *
 * Until the folder exists, {@link #isModelAvailable()} is false and Green Steve
 * simply can't understand words yet (the audio pipeline still works).
 */
public final class SpeechToText {

    // audio reaches us at 16 kHz mono after downsampling in the plugin
    private static final int SAMPLE_RATE = 16000;

    private static volatile Model model;

    private SpeechToText() {}

    private static Path modelDir() {
        return FMLPaths.CONFIGDIR.get().resolve("torverix").resolve("speech-model");
    }

    /** True when an unpacked model is present on disk. */
    public static boolean isModelAvailable() {
        // The model counts as present only when the "am" subfolder exists.
        return Files.isDirectory(modelDir().resolve("am"));
    }

    /** Load the model lazily on first use (it is expensive). */
    private static synchronized Model model() {
        if (model != null) {
            return model;
        }
        Path dir = modelDir();
        if (!isModelAvailable()) {
            TorveRixEars.LOGGER.warn(
                    "[Green Steve] no speech model at {} - he cannot hear WORDS yet", dir);
            return null;
        }
        try {
            long t0 = System.currentTimeMillis();
            model = new Model(dir.toString());
            TorveRixEars.LOGGER.info("[Green Steve] speech model loaded in {} ms - he can hear your words",
                    System.currentTimeMillis() - t0);
            return model;
        } catch (Exception e) {
            TorveRixEars.LOGGER.error("[Green Steve] failed to load the speech model", e);
            return null;
        }
    }

    /**
     * Transcribe one complete utterance.
     *
     * @param pcm16k 16 kHz mono samples of ONE sentence
     * @return the recognised text (possibly empty), or null if no model/effectively failed
     */
    public static String transcribe(short[] pcm16k) {
        Model m = model();
        if (m == null || pcm16k == null || pcm16k.length == 0) {
            return null;
        }
        Recognizer rec = null;
        try {
            // A fresh recogniser per utterance, so no state carries over between sentences. It is
            // closed in finally on every path.
            rec = new Recognizer(m, SAMPLE_RATE);
            rec.acceptWaveForm(pcm16k, pcm16k.length);
            return extractText(rec.getFinalResult());
        } catch (Exception e) {
            TorveRixEars.LOGGER.error("[Green Steve] speech-to-text failed", e);
            return null;
        } finally {
            if (rec != null) {
                try {
                    rec.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** finalResult is JSON like {"text":"hello world"} - pull the text out. */
    private static String extractText(String json) {
        if (json == null) {
            return null;
        }
        // Only the first "text" key is read. If it is absent, the result is null rather than
        // empty.
        int key = json.indexOf("\"text\"");
        if (key < 0) {
            return null;
        }
        int colon = json.indexOf(':', key);
        // If colon is -1, this search starts at the beginning of the string, but the check below
        // returns null anyway.
        int open = json.indexOf('"', colon);
        if (colon < 0 || open < 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = open + 1; i < json.length(); i++) {
            char c = json.charAt(i);
            // A backslash keeps the next character as it is, so an escaped quote stays inside the
            // text instead of ending it.
            if (c == '\\' && i + 1 < json.length()) {
                sb.append(json.charAt(++i));
            } else if (c == '"') {
                break;
            } else {
                sb.append(c);
            }
        }
        // The result may be empty after trimming. MicBuffer.finish treats blank text as nothing
        // heard.
        return sb.toString().trim();
    }
}
