package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * The water ritual: a hunted player in water while he stands dry on the bank is pulled onto land.
 * Each scene has its own pool at x..x+10 (1 deep, or 2 deep for diving), him on the bank at x-3.5
 * and the player in the pool looking at him.
 */
class WaterRitualTest extends Encounters {
    private static final String SAYS = "<Green Steve> ";
    private static int scenes;

    @Test
    void aPlayerInTheWaterWhileHeStandsDryOnTheBankIsPulledOntoLand() {
        ServerPlayer alex = scene("Alex", false, p -> { }, true, SAYS + "That isn't gonna work on me",
                SAYS + "Nice try but I'm not gonna follow you into water");
        assertFalse(alex.m_20069_());
        assertEquals(64.0, alex.m_20186_(), 1e-6, "on land");
        assertTrue(earned(alex, "water_trap") && earned(alex, "root")
                && earned(alex, "water_trap_hint"));
    }

    @Test
    void eachWayOfHidingInTheWaterGetsItsOwnLineAndAdvancement() {
        record Escape(String adv, boolean deep, Consumer<ServerPlayer> setup, boolean moving, String line) {
        }
        List<Escape> escapes = List.of(
                new Escape("boat_wont_help", false, p -> p.startRiding(boat(p)), false,
                        "Getting into a boat isn't gonna work either"),
                new Escape("diving_wont_help", true, p -> { }, true, "Diving into the water won't save you from me"),
                new Escape("swimming_wont_help", false, p -> p.setSprinting(true), true,
                        "You really think swimming from me will save you? Think again"),
                new Escape("water_camping", false, p -> { }, false,
                        "Really!? You do realize I can see you right I'm not leaving anytime soon"),
                new Escape("turtle_wont_help", false, p -> p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.f_42354_)), false,
                        "Wearing a turtle shell to Breathe underwater still won't save you from me"),
                new Escape("boat_standoff", false, p -> boat(p), false,
                        "You're really just going to stand there on your boat And wait for me to leave or give up?.... Think again"));
        for (Escape e : escapes) {
            ServerPlayer p = scene(e.adv(), e.deep(), e.setup(), e.moving(), SAYS + e.line());
            assertTrue(earned(p, e.adv()) && earned(p, e.adv() + "_hint"), e.adv());
            assertTrue(earned(p, "water_trap"), e.adv());
        }
    }

    /**
     * Plays one scene until she is on land and he has said one of the lines; the player moves about in the water if moving,
     * else keeps still (on a boat's deck if there is one beside her: the stand-in's boats have no
     * collision, so the client's report of her standing there is played here). Once on land she turns
     * to him.
     */
    private static ServerPlayer scene(String name, boolean deep, Consumer<ServerPlayer> setup, boolean moving, String... lines) {
        int x = 100 * ++scenes;
        fill(level, x, deep ? 62 : 63, -5, x + 10, 63, 5, Blocks.WATER);
        double y = deep ? 62 : 63;
        ServerPlayer p = player(server, name, x + 5.5, y, 0.5, 90);
        setup.accept(p);
        Boat deck = p.m_20202_() == null ? level.m_6443_(Boat.class, p.m_20191_().m_82400_(1), b -> true).stream().findFirst().orElse(null) : null;
        TorveRixEntity steve = summon(level, x - 3.5, 64, 0.5);
        boolean landed = false;
        for (int t = 0; t < 1500; t++) {
            if (!landed && moving) p.m_6021_(x + 5.5 + 2 * Math.cos(t * Math.PI / 20), y, 0.5 + 2 * Math.sin(t * Math.PI / 20));
            if (!landed && deck != null) {
                p.m_6021_(deck.m_20185_(), deck.m_20186_() + deck.m_20206_(), deck.m_20189_());
                p.m_20334_(0, 0, 0);
            }
            server.tickServer();
            assertFalse(steve.m_20069_(), "he stays dry");
            if (!landed && p.m_20185_() < x) {
                landed = true;
                p.m_146922_(yaw(steve.m_20185_() - p.m_20185_(), steve.m_20189_() - p.m_20189_()));
            }
            if (landed && p.receivedMessages().stream().anyMatch(List.of(lines)::contains)) return p;
        }
        throw new AssertionError(name + ": none of " + List.of(lines) + " in " + p.receivedMessages());
    }

    private static Boat boat(ServerPlayer p) {
        Boat boat = EntityType.BOAT.m_20615_(level);
        boat.m_7678_(p.m_20185_(), 63.5, p.m_20189_(), 0, 0);
        level.m_7967_(boat);
        return boat;
    }
}
