// Stand-in for Forge 47's IEventBus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Subscribes the static @SubscribeEvent methods of a class. */
    void register(Class<?> target);

    /** Gives the event to each listener of its type, by priority; returns whether it was cancelled. */
    boolean post(Event event);
}
