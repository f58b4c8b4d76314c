// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Class<?> eventType, EventPriority priority, boolean ignoreCancelled,
                           Listener listener, Method method, JavaPlugin plugin) {}

    private final List<Handler> handlers = new ArrayList<>();

    /** Registers each public @EventHandler method, by the event type it takes. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(method.getParameterTypes()[0], annotation.priority(),
                        annotation.ignoreCancelled(), listener, method, plugin));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /**
     * Calls the handlers of exactly this event's type, LOWEST first. A cancelled event still reaches
     * every handler that does not ignore cancelled events.
     */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (handler.eventType() != event.getClass() || (handler.ignoreCancelled() && event.isCancelled())) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), cause);
            }
        }
    }
}
