package solrafen.frameworks.util;

import java.util.EventObject;

/**
 * An event of a type, posted to a {@link Dispatcher} and handed to its listeners until one handles it.
 */
public class DispatchEvent extends EventObject {

    private final String type;

    private boolean handled = false;

    public DispatchEvent(String type, Object source) {
        super(source);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

}
