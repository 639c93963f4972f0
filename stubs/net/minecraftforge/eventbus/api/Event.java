// Stand-in for Forge's net.minecraftforge.eventbus.api.Event (host class, not the real Forge).
package net.minecraftforge.eventbus.api;

/** Base of every event; an event that a handler cancels reports it to whoever posted it. */
public class Event {
    private boolean canceled;

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
