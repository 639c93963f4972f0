package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torverix.entity.SceneTest;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * His ambient acts, chosen by the role flag the spawner sets. Past the first test he is put in the world as the
 * spawner puts him there: placed, flagged, then added, with no wait for him to land.
 */
class AmbientActTest extends SceneTest {
    private int farDigs; // the player's digs far off, each at the next block

    @Test
    void theSpawnedWatcherWatchesUntilHisTimeRunsOutThenVanishes() {
        server.m_6846_().login("Stargazer");
        TorveRixEntity steve = awaitSteve(3000, s -> true);
        assertNotNull(steve, "no Green Steve came");
        int gone = ticksUntil(800, steve::m_213877_);
        assertTrue(gone >= 400 && gone <= 700, "removed after " + gone + " ticks");
    }

    @Test
    void windowCreeperAmbushAndApparitionVanishSoonWhenSeenElseWhenTheirTimeRunsOut() {
        String[] roles = {"window", "creeper", "ambush", "apparition"};
        int[][] lifespan = {{1200, 1500}, {900, 1200}, {480, 1450}, {140, 160}};
        List<TorveRixEntity> actors = new ArrayList<>(); // unseen ones first, then the seen ones
        for (int i = 0; i < 8; i++) {
            int x = 300 * i, z = i < 4 ? -15 : 15; // each his own player, who looks +z
            server.m_6846_().login("Viewer" + i).m_6021_(x + 0.5, 64, 0.5);
            if (i >= 4) box(x - 3, 64, 18, x + 3, 66, 18, STONE); // cover behind him
            int role = i % 4;
            TorveRixEntity steve = actor(x + 0.5, 64, z + 0.5, s -> {
                s.setWindowActor(role == 0);
                s.setCreeperActor(role == 1);
                s.setAmbushActor(role == 2);
                s.setApparitionActor(role == 3);
            });
            if (i % 4 == 1) {
                Creeper creeper = EntityType.f_20558_.m_20615_(level);
                creeper.m_7678_(x + 3.5, 64, z + 0.5, 0, 0);
                level.m_7967_(creeper);
            }
            actors.add(steve);
        }
        int[] goneAt = new int[8];
        for (int t = 1; t <= 1500; t++) {
            server.tickServer();
            for (int i = 0; i < 8; i++) {
                if (goneAt[i] == 0 && actors.get(i).m_213877_()) goneAt[i] = t;
            }
        }
        for (int i = 0; i < 4; i++) {
            assertTrue(goneAt[i] >= lifespan[i][0] && goneAt[i] <= lifespan[i][1], roles[i] + " unseen, gone at " + goneAt[i]);
            assertTrue(goneAt[i + 4] > 0 && goneAt[i + 4] <= 100, roles[i] + " seen, gone at " + goneAt[i + 4]);
        }
    }

    @Test
    void underOpenSkyHeFellsATreeFromItsFootUpward() {
        server.m_6846_().login("Lumberjack");
        List<BlockPos> logs = trees(-30, 30, -16, -58);
        // His 60 random looks for a log may all miss (about 1 act in 1500) and he watches instead: such an act
        // is set aside and another actor put in, at most 3 times.
        List<BlockPos> felled = new ArrayList<>();
        for (int trial = 0; trial < 3 && felled.isEmpty(); trial++) {
            actor(5.5, 64, -35.5, s -> { });
            ticksUntil(1200, () -> {
                for (BlockPos log : logs) {
                    if (level.m_8055_(log).m_60795_() && !felled.contains(log)) felled.add(log);
                }
                return felled.size() >= 2;
            });
            for (TorveRixEntity s : steves()) s.m_146870_();
        }
        assertTrue(felled.size() >= 2, "logs felled: " + felled);
        assertEquals(64, felled.get(0).m_123342_(), "the trunk's foot goes first");
        assertEquals(felled.get(0).m_7494_(), felled.get(1), "then the log above it");
    }

    @Test
    void heMinesStoneNearThePlayersLastBreak() {
        ServerPlayer player = server.m_6846_().login("Quarryman");
        quarry();
        // His 40 random tries for a stone he can stand by may all miss (about 1 pick in 150) and he watches
        // instead: such a scene is set aside and played again with a fresh break, at most 3 times.
        TorveRixEntity steve = null;
        for (int trial = 0; trial < 3 && steve == null; trial++) {
            for (TorveRixEntity s : steves()) s.m_146870_();
            steve = minerInQuarry(player, 3 - trial);
        }
        assertNotNull(steve, "he mined no stone");
        assertTrue(steve.m_21120_(InteractionHand.MAIN_HAND).m_150930_(Blocks.STONE.asItem()), "he holds no stone");
    }

    @Test
    void aMinerWhoWaitsOutTheMiningPlayersApproachHidesInsteadOfFading() {
        ServerPlayer player = server.m_6846_().login("Digger");
        quarry();
        // When the player comes within 16 m he waits, walks off or charges, each about 1 in 3: the scene is played
        // until he has mined and then waits, at most 20 times. Only the wait leaves him where he stood.
        boolean hid = false;
        for (int trial = 0; trial < 20 && !hid; trial++) {
            for (TorveRixEntity s : steves()) s.m_146870_();
            TorveRixEntity steve = minerInQuarry(player, 16 - trial);
            if (steve == null || steve.m_213877_()) continue;
            player.breakBlock(new BlockPos(20, 63, 3 + farDigs++)); // still mining, then comes 12 m behind him
            double x = steve.m_20185_(), y = steve.m_20186_(), z = steve.m_20189_();
            player.m_6021_(x, y, z + 12); // looking on, away from him
            ticksUntil(40, () -> false);
            hid = !steve.m_213877_() && steve.m_20275_(x, y, z) < 2.25;
        }
        assertTrue(hid, "he never hid from the approach");
    }

    /** A stepped quarry: stone floors at y 55..59 over x -33..-8, z -9..16. */
    private void quarry() {
        for (int x = -33; x <= -8; x++) {
            box(x, 56 + Math.floorMod(x, 5), -9, x, 63, 16, AIR);
        }
    }

    /**
     * The player breaks the quarry floor at (-21, 59, z), then digs on 30+ blocks off every 80 ticks; an actor is
     * put in by the quarry. He is returned once he has mined some of its stone, within 800 ticks, else null.
     */
    private TorveRixEntity minerInQuarry(ServerPlayer player, int z) {
        player.m_6021_(-20.5, 56, 3.5);
        assertTrue(player.breakBlock(new BlockPos(-21, 59, z)));
        List<BlockPos> stone = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-33, 54, -9), new BlockPos(-8, 59, 16))) {
            if (!level.m_8055_(p).m_60795_()) stone.add(p.m_7949_());
        }
        player.m_6021_(20.5, 64, 0.5);
        TorveRixEntity steve = actor(-15.5, 60, 0.5, s -> { });
        return ticksUntil(800, () -> {
            if (level.m_46467_() % 80 == 0) player.breakBlock(new BlockPos(20, 63, 3 + farDigs++));
            return stone.stream().anyMatch(p -> level.m_8055_(p).m_60795_());
        }) > 0 ? steve : null;
    }

    @Test
    void asRaiderHeTakesFromTheChestNearTheBed() {
        ServerPlayer player = server.m_6846_().login("Owner");
        assertTrue(player.placeBlock(new BlockPos(3, 64, 0), Blocks.f_50028_.m_49966_()));
        BlockPos chestPos = new BlockPos(6, 64, 3);
        assertTrue(player.placeBlock(chestPos, Blocks.f_50087_.m_49966_()));
        Container chest = (Container) level.m_7702_(chestPos);
        chest.m_6836_(0, new ItemStack(Blocks.f_50705_, 7));
        player.m_6021_(0.5, 64, 40.5); // away, looking further away
        TorveRixEntity steve = actor(3.5, 64, 6.5, s -> s.setRaiderActor(true));
        assertTrue(ticksUntil(200, () -> !steve.m_21120_(InteractionHand.MAIN_HAND).m_41619_()) > 0, "he took nothing");
        assertEquals(7, steve.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        assertTrue(chest.m_8020_(0).m_41619_(), "the stack is still in the chest");
        assertTrue(steve.m_20275_(6.5, 64, 3.5) <= 4.0, "he took it from " + steve.m_20182_() + ", not beside the chest");
    }

    @Test
    void theTunnelMinerMinesOutOfHisTunnelWhichIsFilledWhenAPlayerOutsideSpotsHim() {
        ServerPlayer player = server.m_6846_().login("Spelunker");
        box(-20, 20, -40, 20, 21, -3, AIR); // a cave hall; his tunnel runs west from its wall
        TorveRixTunnels.Tunnel tunnel = TorveRixTunnels.carve(level, new BlockPos(-20, 20, -20), -1, 0, 8);
        BlockPos stand = tunnel.innerStand;
        TorveRixEntity steve = actor(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, s -> {
            s.setTunnelMinerActor(true);
            TorveRixTunnels.bindActor(s.m_19879_(), tunnel);
        });
        player.m_8999_(level, -14.5, 20, -19.5, -90, 0); // in the hall, looking away (+x)

        BlockPos wall = stand.m_122019_(); // the rock beside him, out of the tunnel
        assertTrue(ticksUntil(200, () -> level.m_8055_(wall).m_60795_()) > 0, "he mined nothing");
        player.m_146922_(90); // turns round and looks down the tunnel at him
        player.m_5616_(90);
        assertTrue(ticksUntil(10, steve::m_213877_) > 0, "spotted, he stayed");
        for (int i = 0; i < tunnel.cells.size(); i++) {
            assertEquals(tunnel.states.get(i), level.m_8055_(tunnel.cells.get(i)), "tunnel cell " + tunnel.cells.get(i));
        }
    }
}
