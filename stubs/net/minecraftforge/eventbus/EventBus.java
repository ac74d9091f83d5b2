// Stand-in for Forge 47's EventBus: calls the static @SubscribeEvent methods of the registered classes, highest priority first;
// a cancelled event reaches no further listener.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Method> listeners = new ArrayList<>();

    @Override
    public void register(Class<?> target) {
        for (Method m : target.getDeclaredMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && !listeners.contains(m)) listeners.add(m);
        }
        listeners.sort(Comparator.comparing(m -> m.getAnnotation(SubscribeEvent.class).priority()));
    }

    @Override
    public boolean post(Event event) {
        for (Method m : listeners) {
            // Unlike Forge, which lets a listener ask to receive cancelled events, this stub skips
            // every listener once the event is cancelled.
            if (event.isCanceled() || !m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
