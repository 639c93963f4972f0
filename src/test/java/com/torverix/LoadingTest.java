/*
 * Checks that loading the mod and starting a server leaves the Green Steve entity type registered
 * under torverix:green_steve as a monster, with fixed size and base attribute values on a fresh
 * entity. It also checks that the loader's first config is the common one built on Config.SPEC.
 * Finally it checks that the config screen factory builds the mod's settings screen, whose Done
 * returns to the parent it was given.
 */
package com.torverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.torverix.client.TorveRixConfigScreen;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

class LoadingTest {

    @Test
    void theHostLoadsTheModAsForgeDoes() {
        // A fresh temporary game folder keeps config and world files from earlier tests out of
        // this one.
        MinecraftServer server = new MinecraftServer(TestGame.freshGameDir().resolve("world"));
        ModLoader loader = ModLoader.get();
        server.start();

        EntityType<TorveRixEntity> type = ModEntities.GREEN_STEVE.get();
        // assertSame demands the very object the Forge registry holds, not just an equal one.
        assertSame(type, ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("torverix", "green_steve")));
        assertEquals(MobCategory.MONSTER, type.getCategory());
        TorveRixEntity steve = type.m_20615_(server.m_129783_());
        // Size and attribute values are compared exactly, so a change to the entity's builder or
        // attribute table must be matched here.
        assertEquals(0.6F, steve.m_20205_());
        assertEquals(1.8F, steve.m_20206_());
        assertEquals(20.0D, steve.m_21051_(Attributes.f_22276_).m_22115_());
        assertEquals(0.23D, steve.m_21051_(Attributes.f_22279_).m_22115_());
        assertEquals(3.0D, steve.m_21051_(Attributes.f_22281_).m_22115_());
        assertEquals(160.0D, steve.m_21051_(Attributes.f_22277_).m_22115_());

        // get(0) expects the loader to hold at least one config; an empty list throws
        // IndexOutOfBoundsException.
        ModConfig config = loader.configs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertSame(Config.SPEC, config.getSpec());

        Minecraft mc = Minecraft.m_91087_();
        Screen parent = new TitleScreen();
        Screen screen = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                .orElseThrow().screenFunction().apply(mc, parent);
        assertInstanceOf(TorveRixConfigScreen.class, screen);
        mc.m_91152_(screen);
        screen.pressButton("Done");
        // Compared by identity: Done must restore the exact TitleScreen passed to the factory.
        assertSame(parent, mc.getScreen());
    }
}
