// Stand-in for the Simple Voice Chat mod's server side (host class, not the real mod): loads the
// @ForgeVoicechatPlugin classes, hands them microphone packets, and decodes/encodes Opus with concentus.
package de.maxhenkel.voicechat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

public class VoiceHost implements VoicechatApi {
    public static final int SAMPLE_RATE = 48000;
    /** 20 ms at 48 kHz. */
    public static final int FRAME_SIZE = 960;
    /** Longest Opus packet: 120 ms. */
    private static final int MAX_FRAME_SIZE = 5760;
    private static final int MAX_PACKET_BYTES = 1275;

    private static final VoiceHost INSTANCE = new VoiceHost();

    private final List<VoicechatPlugin> plugins = new ArrayList<>();
    private final Map<Class<?>, List<Consumer<Object>>> consumers = new LinkedHashMap<>();

    public static VoiceHost get() {
        return INSTANCE;
    }

    /** Instantiates each @ForgeVoicechatPlugin class, then calls initialize and registerEvents on it. */
    public List<VoicechatPlugin> loadPlugins(Iterable<Class<?>> classes) {
        List<VoicechatPlugin> loaded = new ArrayList<>();
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(ForgeVoicechatPlugin.class) || !VoicechatPlugin.class.isAssignableFrom(type)) {
                continue;
            }
            VoicechatPlugin plugin;
            try {
                plugin = (VoicechatPlugin) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create voice chat plugin " + type.getName(), e);
            }
            plugin.initialize(this);
            plugin.registerEvents(this::register);
            loaded.add(plugin);
        }
        plugins.addAll(loaded);
        return loaded;
    }

    @SuppressWarnings("unchecked")
    private <T> void register(Class<T> eventClass, Consumer<T> onEvent) {
        // Consumers are kept per event class and run in the order they were registered, with no
        // priority, unlike Simple Voice Chat, whose registration can also take a priority.
        consumers.computeIfAbsent(eventClass, c -> new ArrayList<>()).add(event -> onEvent.accept((T) event));
    }

    public List<VoicechatPlugin> plugins() {
        return Collections.unmodifiableList(plugins);
    }

    /** A packet from the player's microphone; returns how many consumers received it. */
    public int sendMicrophonePacket(UUID player, byte[] opus) {
        // The event is built here from only the player's UUID and the Opus bytes, and is handed at
        // once, on the calling thread, to each consumer whose class matches it. Simple Voice Chat
        // itself raises this event when a client's microphone packet arrives over its voice
        // connection.
        ServerPlayer sender = () -> player;
        VoicechatConnection connection = () -> sender;
        MicrophonePacket packet = () -> opus;
        MicrophonePacketEvent event = new MicrophonePacketEvent() {
            @Override
            public VoicechatConnection getSenderConnection() {
                return connection;
            }

            @Override
            public MicrophonePacket getPacket() {
                return packet;
            }
        };
        int reached = 0;
        for (Map.Entry<Class<?>, List<Consumer<Object>>> entry : consumers.entrySet()) {
            if (entry.getKey().isInstance(event)) {
                for (Consumer<Object> consumer : entry.getValue()) {
                    consumer.accept(event);
                    reached++;
                }
            }
        }
        return reached;
    }

    @Override
    public OpusDecoder createDecoder() {
        try {
            return new ConcentusDecoder(new io.github.jaredmdobson.concentus.OpusDecoder(SAMPLE_RATE, 1));
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host-side microphone: 48 kHz mono PCM to 20 ms Opus packets (the last frame padded with silence). */
    public static List<byte[]> encode(short[] pcm48k) {
        try {
            OpusEncoder encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            List<byte[]> packets = new ArrayList<>();
            byte[] out = new byte[MAX_PACKET_BYTES];
            for (int start = 0; start < pcm48k.length; start += FRAME_SIZE) {
                short[] frame = Arrays.copyOfRange(pcm48k, start, start + FRAME_SIZE);
                int length = encoder.encode(frame, 0, FRAME_SIZE, out, 0, out.length);
                packets.add(Arrays.copyOf(out, length));
            }
            return packets;
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    private record ConcentusDecoder(io.github.jaredmdobson.concentus.OpusDecoder decoder) implements OpusDecoder {
        @Override
        public short[] decode(byte[] data) {
            short[] out = new short[MAX_FRAME_SIZE];
            try {
                int samples = data == null || data.length == 0
                        ? decoder.decode(null, 0, 0, out, 0, FRAME_SIZE, false)
                        : decoder.decode(data, 0, data.length, out, 0, MAX_FRAME_SIZE, false);
                return Arrays.copyOf(out, samples);
            } catch (OpusException e) {
                throw new IllegalArgumentException("Bad Opus packet: " + e.getMessage(), e);
            }
        }

        @Override
        public void resetState() {
            decoder.resetState();
        }
    }
}
