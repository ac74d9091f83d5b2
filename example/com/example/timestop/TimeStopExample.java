// The start that runs the mod here. It does Forge's part and no more: it constructs the mod, subscribes its
// @Mod.EventBusSubscriber classes, fires the client registration events, and drives a server and a client of
// the stand-in in stubs/ tick by tick. Not packed into the mod's jar.
package com.example.timestop;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.example.timestop.network.TimeStopNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.RegistryObject;

public final class TimeStopExample {

    static MinecraftServer server;
    static ServerLevel overworld;
    private static boolean loaded;

    private TimeStopExample() {}

    public static void main(String[] args) throws IOException {
        loadMod();
        Minecraft mc = Minecraft.m_91087_();
        System.out.println("Sounds: " + TimeStopMod.SOUND_EVENTS.getEntries().stream().map(RegistryObject::get).toList());
        ModLoadingContext.get().configs.forEach((type, spec) ->
                spec.values.forEach(value -> System.out.println("Config " + type + ": " + value)));
        System.out.println("Keys: " + mc.f_91066_.keyMappings);

        List<ServerPlayer> players = startServer(args.length > 0 ? args : new String[] {"Alice", "Bob"});
        ServerPlayer first = players.get(0);
        say(first, "presses V");
        pressToggle();

        if (players.size() > 1) {
            ServerPlayer second = players.get(1);
            say(second, "presses V");
            TimeStopNetwork.TogglePacket.handle(new TimeStopNetwork.TogglePacket(), () -> new NetworkEvent.Context(second));
            second.m_6021_(second.m_20185_() + 3.0, second.m_20186_(), second.m_20189_());
            say(second, "walks to " + second.m_20182_());
            tick();
            say(second, "stands at " + second.m_20182_() + " after one tick");
        }

        for (int i = 0; i < 100; i++) tick();
        TimeStopConfig.OVERLAY_DETAIL.set(2);
        GuiGraphics graphics = new GuiGraphics(480, 270);
        graphics.m_280509_(0, 0, 480, 270, 0xFF6F9FD8); // the sky behind the HUD
        mc.gui.render(graphics, 0.0F);
        Path png = Path.of("target", "timestop-hud.png");
        Files.createDirectories(png.getParent());
        ImageIO.write(graphics.image, "png", png.toFile());
        System.out.println("HUD at overlay detail 2 saved to " + png.toAbsolutePath());
        System.out.println("Client: " + TimeStopController.getClientRemainingSeconds() + " s of time stop left");

        say(first, "presses V");
        pressToggle();
        System.out.println("Time stopped: " + TimeStopController.isServerStopped());
        // The cooldown runs from an activation, and 3 s have passed since: this press starts a new stop.
        say(first, "presses V again at once");
        pressToggle();
        say(first, "presses V");
        pressToggle();
        for (int i = 0; i < 5; i++) tick();
        say(first, "presses V a quarter second later");
        pressToggle();
        System.out.println("Time stopped: " + TimeStopController.isServerStopped());
    }

    /** Forge's part at load: constructs the mod, subscribes its event classes and fires the client registrations. */
    static void loadMod() {
        if (loaded) return;
        loaded = true;
        new TimeStopMod();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Stream.concat(Stream.of(TimeStopController.class), Stream.of(TimeStopController.class.getDeclaredClasses()))
                .filter(c -> c.isAnnotationPresent(Mod.EventBusSubscriber.class))
                .forEach(c -> (c.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD
                        ? modBus : MinecraftForge.EVENT_BUS).register(c));
        Minecraft mc = Minecraft.m_91087_();
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        modBus.post(new RegisterGuiOverlaysEvent(mc.gui));
    }

    /** Stops the running server, if any, then starts one with these players; the first is this client's. */
    static List<ServerPlayer> startServer(String... names) {
        if (server != null) server.stop();
        server = new MinecraftServer();
        overworld = new ServerLevel(server);
        Minecraft mc = Minecraft.m_91087_();
        mc.singleplayerServer = server;
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = null;
        List<ServerPlayer> players = new ArrayList<>();
        for (String name : names) {
            ServerPlayer player = new ServerPlayer(server, overworld, name);
            player.m_6021_(8.0 * players.size(), 64.0, 0.0);
            join(player);
            players.add(player);
        }
        return players;
    }

    /** Logs a player in; the first to join is this client's own player. */
    static void join(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        AbstractClientPlayer seen;
        if (mc.f_91074_ == null) {
            mc.f_91074_ = new LocalPlayer(mc.f_91073_, player.m_20148_());
            seen = mc.f_91074_;
        } else {
            seen = new AbstractClientPlayer(mc.f_91073_, player.m_20148_());
        }
        seen.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        mc.f_91073_.players.add(seen);
        server.m_6846_().placeNewPlayer(player);
    }

    /** A key press on the client, sent on its next tick. */
    static void pressToggle() {
        KeyMapping toggle = Minecraft.m_91087_().f_91066_.keyMappings.get(0);
        toggle.click();
        Minecraft.m_91087_().tick();
    }

    /** One game tick: the server's, then the client's. */
    static void tick() {
        server.tick();
        Minecraft.m_91087_().tick();
    }

    private static void say(ServerPlayer player, String what) {
        System.out.println("-- " + player.m_7755_().getString() + " " + what);
    }
}
