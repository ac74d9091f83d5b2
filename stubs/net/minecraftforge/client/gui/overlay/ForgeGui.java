// Stand-in for Forge 47's ForgeGui: renders the registered overlays, in order.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui {
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    public void render(GuiGraphics g, float partialTick) {
        overlays.values().forEach(o -> o.render(this, g, partialTick, g.image.getWidth(), g.image.getHeight()));
    }
}
