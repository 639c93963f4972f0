// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/** A player: a name and a game mode (survival unless set). Creative and spectator players take no damage. */
public abstract class Player extends LivingEntity {
    private final String name;
    private GameMode gameMode = GameMode.SURVIVAL;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public enum GameMode {
        SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public boolean m_7500_() { return gameMode == GameMode.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameMode == GameMode.SPECTATOR; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return !m_7500_() && !m_5833_() && super.m_6469_(source, amount);
    }

    /** The pose follows the shift key (crouching), as the game does each tick. */
    @Override
    public void tick() {
        if (m_20089_() != Pose.SWIMMING) m_20124_(m_6144_() ? Pose.CROUCHING : Pose.STANDING);
        super.tick();
    }

    /** A dead player stays in the level (dead) until it respawns. */
    @Override
    protected void die(DamageSource source) {
    }

    @Override
    protected double dimensionsHeight() {
        return m_20089_() == Pose.CROUCHING ? 1.5 : m_20089_() == Pose.SWIMMING ? 0.6 : 1.8;
    }

    @Override
    protected double eyeHeight() {
        return m_20089_() == Pose.CROUCHING ? 1.27 : m_20089_() == Pose.SWIMMING ? 0.4 : 1.62;
    }
}
