// Stand-in for Forge 47's RegisterGuiOverlaysEvent: adds the overlays to the client's GUI.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final ForgeGui gui;

    public RegisterGuiOverlaysEvent(ForgeGui gui) {
        this.gui = gui;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        gui.overlays.put(id, overlay);
    }
}
