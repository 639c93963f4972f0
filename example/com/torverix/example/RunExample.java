/*
 * Runs the mod end to end from a plain main method instead of a test. The voice host receives the
 * loader's mod classes, the client opens the mod's config screen and closes it, and then a server
 * on the game folder's world directory is started with one logged-in player. After each server
 * tick the loop scans the entities of every level and keeps a set of Green Steves already
 * reported. describe and roles turn each of them into one printed line, both when it first appears
 * and in the final listing.
 */
package com.torverix.example;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.torverix.entity.TorveRixEntity;

import de.maxhenkel.voicechat.VoiceHost;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The start: does the host's part and no more. Loads the mod as Forge would, starts the client and
 * the integrated server, logs one survival player in, runs the given number of seconds at 20 ticks
 * a second, and prints what the player was sent, the Green Steves present and the screens.
 */
public final class RunExample {

    public static void main(String[] args) {
        // The optional first argument is the run length in seconds and must parse as an int, or
        // NumberFormatException is thrown before anything loads; the default of 30 gives 600 ticks
        // below.
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 30;
        // The returned loader is discarded, so the call is made only for its effect, in the same
        // way as the tests call it before starting a server.
        ModLoader.get();
        // Simple Voice Chat's part: it finds the mod's voice plugin and hands it microphone packets.
        VoiceHost.get().loadPlugins(ModLoader.get().modClasses());

        Minecraft mc = Minecraft.m_91087_();
        mc.start();
        // Prints the screen the client opened on start, before the config screen takes its place.
        System.out.println(mc.describeScreen());
        // With no registered factory, ifPresent skips the config step without a message; the
        // current screen is passed as parent, so Done goes back to it, as LoadingTest checks.
        ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).ifPresent(factory -> {
            mc.m_91152_(factory.screenFunction().apply(mc, mc.getScreen()));
            System.out.println(mc.describeScreen());
            mc.getScreen().pressButton("Done");
        });

        MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
        server.start();
        ServerPlayer player = server.m_6846_().login("Player");
        System.out.printf(Locale.ROOT, "Player logged in at %.1f %.1f %.1f; running %d s%n",
                player.m_20185_(), player.m_20186_(), player.m_20189_(), seconds);
        Set<TorveRixEntity> seen = new HashSet<>();
        // The tick index doubles as the clock: tick / 20.0 is the printed time, so tick 30 shows
        // as 1.5 s and the last tick of a 30 s run shows as 30.0 s.
        for (int tick = 1; tick <= seconds * 20; tick++) {
            server.tickServer();
            for (ServerLevel level : server.m_129785_()) {
                for (Object entity : level.m_8583_()) {
                    // seen.add is true only the first time a Green Steve is met, so each one is
                    // printed once, on the tick it is first found in a level.
                    if (entity instanceof TorveRixEntity steve && seen.add(steve)) {
                        System.out.printf(Locale.ROOT, "[%5.1f s] Green Steve appears%s%n", tick / 20.0, describe(level, steve));
                    }
                }
            }
        }

        System.out.println("Sent to the player: " + player.receivedMessages().size() + " message(s)");
        player.receivedMessages().forEach(line -> System.out.println("  " + line));
        // Unlike the loop, this pass ignores seen and lists every Green Steve still in a level at
        // the end, including ones already reported.
        for (ServerLevel level : server.m_129785_()) {
            for (Object entity : level.m_8583_()) {
                if (!(entity instanceof TorveRixEntity steve)) continue;
                System.out.println("Green Steve present" + describe(level, steve));
            }
        }
        // kickReason stays null unless the player was kicked, so this line prints only after a
        // kick.
        if (player.kickReason() != null) System.out.println("Kicked: " + player.kickReason());
        server.stop();
    }

    /**
     * Builds the suffix " in <level> at x y z" followed by the roles, formatted with Locale.ROOT
     * so decimals always print with a dot.
     */
    private static String describe(ServerLevel level, TorveRixEntity steve) {
        return String.format(Locale.ROOT, " in %s at %.1f %.1f %.1f%s", level.m_46472_().m_135782_(),
                steve.m_20185_(), steve.m_20186_(), steve.m_20189_(), roles(steve));
    }

    /**
     * Each set flag appends a space and its name, and trim drops the leading space: watcher plus
     * running-off gives " (watcher running-off)", while no flags give nothing at all, so describe
     * adds no brackets.
     */
    private static String roles(TorveRixEntity steve) {
        StringBuilder roles = new StringBuilder();
        if (steve.isAmbientActor()) roles.append(" ambient");
        if (steve.isWatcherActor()) roles.append(" watcher");
        if (steve.isWindowActor()) roles.append(" window");
        if (steve.isRaiderActor()) roles.append(" raider");
        if (steve.isCreeperActor()) roles.append(" creeper");
        if (steve.isAmbushActor()) roles.append(" ambush");
        if (steve.isApparitionActor()) roles.append(" apparition");
        if (steve.isTunnelMinerActor()) roles.append(" tunnel-miner");
        if (steve.isPeekabooActor()) roles.append(" peekaboo");
        if (steve.isRunOffRequested()) roles.append(" running-off");
        return roles.length() == 0 ? "" : " (" + roles.toString().trim() + ")";
    }
}
