package com.torverix.entity.ears;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple Voice Chat plugin: receives every microphone packet, decodes the Opus
 * audio with a per-speaker decoder, downsamples 48 kHz -> 16 kHz and hands it to
 * the {@link MicBuffer}. Nearby-player gating happens there.
 */
@ForgeVoicechatPlugin
public class TorveRixVoicePlugin implements VoicechatPlugin {

    /**
     * Opus is a STATEFUL codec, so each speaker's audio must be decoded by one
     * decoder of their own. Keyed by player UUID.
     */
    private static final Map<UUID, OpusDecoder> DECODERS = new ConcurrentHashMap<>();

    /**
     * Written in initialize and read on the voice-chat packet thread, so it is volatile.
     */
    private volatile VoicechatApi api;

    @Override
    public String getPluginId() {
        return "torverix_ears";
    }

    @Override
    public void initialize(VoicechatApi api) {
        this.api = api;
        TorveRixEars.LOGGER.info("[Green Steve] ears online - he can hear you now");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicPacket);
    }

    private void onMicPacket(MicrophonePacketEvent event) {
        try {
            VoicechatConnection sender = event.getSenderConnection();
            if (sender == null || sender.getPlayer() == null) {
                return;
            }
            UUID speaker = sender.getPlayer().getUuid();

            MicrophonePacket packet = event.getPacket();
            byte[] opus = packet.getOpusEncodedData();
            if (opus == null || opus.length == 0) {
                return;
            }

            // One decoder per speaker, created on their first packet and reused after that.
            // Sharing one decoder would mix the codec state of different players.
            OpusDecoder decoder = DECODERS.computeIfAbsent(speaker, id -> api.createDecoder());
            short[] pcm48k;
            try {
                pcm48k = decoder.decode(opus);
            } catch (Exception decodeFail) {
                // The failed packet is dropped. The decoder is reset so later packets do not
                // decode against damaged state.
                decoder.resetState();
                return;
            }
            if (pcm48k == null || pcm48k.length == 0) {
                return;
            }

            // Downsampled audio is passed on. MicBuffer.feed drops it unless the speaker is near a
            // Steve.
            MicBuffer.feed(speaker, downsample(pcm48k));
        } catch (Exception e) {
            // Never let one bad packet kill the audio pipeline.
            TorveRixEars.LOGGER.error("[Green Steve] ear trouble", e);
        }
    }

    /** 48 kHz -> 16 kHz by averaging each group of 3 samples. */
    private static short[] downsample(short[] in) {
        // A trailing 1 or 2 samples that do not fill a group are dropped. For example, 962 samples
        // give 320 outputs.
        int frames = in.length / 3;
        if (frames == 0) {
            return new short[0];
        }
        short[] out = new short[frames];
        for (int i = 0; i < frames; i++) {
            // The sum is computed in int, so it cannot overflow. The average of three shorts
            // always fits a short: 3 × 32767 / 3 = 32767.
            out[i] = (short) ((in[i * 3] + in[i * 3 + 1] + in[i * 3 + 2]) / 3);
        }
        return out;
    }
}
