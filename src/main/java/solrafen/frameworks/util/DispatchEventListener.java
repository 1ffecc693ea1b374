package solrafen.frameworks.util;

import java.util.EventListener;

/**
 * Listens to the events of a {@link Dispatcher}.
 */
public interface DispatchEventListener extends EventListener {

    /**
     * Called on the dispatcher thread for each event; mark the event handled to keep it from the listeners after this.
     *
     * @param event the event
     */
    void handleEvent(DispatchEvent event);

}
