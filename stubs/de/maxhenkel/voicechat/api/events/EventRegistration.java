// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.events.EventRegistration (host API, not the real mod).
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
