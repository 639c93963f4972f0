/*
 * Mod entry point: the constructor registers the common config, a config screen for the mods list,
 * and the entity register on the mod event bus. A static mod-bus handler then gives Green Steve
 * his attributes once his entity type exists.
 */
package com.torverix;

import com.torverix.client.TorveRixConfigScreen;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * This id must equal MODID, which the subscriber annotations and the deferred register use.
 */
@Mod("torverix")
@Mod.EventBusSubscriber(modid = TorveRixMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class TorveRixMod {

    public static final String MODID = "torverix";

    public TorveRixMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // The factory passes the screen that was open when the button was used on to
        // TorveRixConfigScreen.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, screen) -> new TorveRixConfigScreen(screen))
        );

        // Without this the entity type is never registered, and GREEN_STEVE.get() in
        // registerAttributes has nothing to return.
        ModEntities.ENTITY_TYPES.register(modEventBus);
    }

    // Monster base attributes plus Green Steve's health, speed, attack damage and follow range.
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Every living entity type needs an attribute set supplied from this event; follow range
        // is taken from TorveRixEntity.WANDER_RANGE rather than a literal.
        event.put(ModEntities.GREEN_STEVE.get(),
                Monster.m_33035_()                                        // = createMonsterAttributes()
                        .m_22268_(Attributes.f_22276_, 20.0D)  // max health
                        .m_22268_(Attributes.f_22279_,  0.23D)    // movement speed
                        .m_22268_(Attributes.f_22281_,  3.0D)     // attack damage
                        .m_22268_(Attributes.f_22277_, TorveRixEntity.WANDER_RANGE)     // follow range
                        .m_22265_()
        );
    }
}
