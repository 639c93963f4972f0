// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.packets.MicrophonePacket (host API, not the real mod).
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    byte[] getOpusEncodedData();
}
