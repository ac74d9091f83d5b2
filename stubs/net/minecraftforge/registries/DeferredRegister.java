// Stand-in for Forge 47's DeferredRegister: creates its entries when it is registered to the mod's bus.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(String modid) {
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> entry = new RegistryObject<>(new ResourceLocation(modid, name));
        @SuppressWarnings("unchecked")
        RegistryObject<T> asT = (RegistryObject<T>) entry;
        entries.put(asT, supplier);
        return entry;
    }

    /**
     * Ignores the bus and creates every entry at once, whereas Forge creates them later when the
     * registry event fires.
     */
    public void register(IEventBus bus) {
        entries.forEach((entry, supplier) -> entry.value = supplier.get());
    }

    public Collection<RegistryObject<T>> getEntries() {
        return entries.keySet();
    }
}
