// Stand-in of the host (Forge Mod Loader for Minecraft 1.7.10), not the real loader: only what the mod calls.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        this.listeners.add(listener);
    }

    /** Calls each registered object's {@link SubscribeEvent} method whose parameter accepts the event. */
    public void post(Object event) {
        for (Object listener : this.listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException exception) {
                        throw new IllegalStateException("Event handler " + method + " failed", exception);
                    }
                }
            }
        }
    }
}
