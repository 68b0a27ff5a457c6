// A stand-in for Paper's API.
package io.papermc.paper.plugin.lifecycle.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LifecycleEventManager {

    private final List<Consumer<Object>> handlers = new ArrayList<>();

    public <E> void registerEventHandler(Class<E> type, Consumer<E> handler) {
        handlers.add(event -> {
            if (type.isInstance(event)) {
                handler.accept(type.cast(event));
            }
        });
    }

    public void fire(Object event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
