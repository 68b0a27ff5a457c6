// A stand-in for Paper's API.
package org.bukkit.event;

/** The one base event, cancellable. */
public class Event {

    /**
     * Unlike Paper, every event here is cancellable; there only Cancellable events are.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
