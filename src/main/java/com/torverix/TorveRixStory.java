package com.torverix;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent story progress, stored once per SERVER (on the overworld's saved data so it is shared
 * across dimensions).
 */
public class TorveRixStory extends SavedData {

    /**
     * get looks the data up under this key, so renaming it means earlier saves are no longer
     * found.
     */
    public static final String DATA_NAME = "torverix_story";

    /** True once the pressure plate step has happened. */
    private boolean plateStepDone;

    /** True once Beat Two has begun for this world. Latched so it never re-triggers. */
    private boolean beatTwoDone;

    /** True once Beat Three has begun for this world. Latched so it never re-triggers. */
    private boolean beatThreeDone;

    /** True while the forest event is pending for a player. */
    private boolean forestPending;

    /** UUID string of the player the forest event is pending for. */
    private String forestPlayer = "";

    /** Resource location of the forest dimension (defaults to torverix:recreated_forest). */
    private String forestDimension = "torverix:recreated_forest";

    /** Destination inside the forest dimension. */
    private int forestX, forestY, forestZ;

    /** One-shot guards for story beats. Latched so each plays only once. */
    private boolean saidComing;   // the "coming" line has been said
    private boolean beatFourDone; // Beat Four has played this world

    /** True once the duplicate house position has been recorded. */
    private boolean hasDuplicatedHouse;
    /** Position of the duplicate house. */
    private int houseX, houseY, houseZ;
    /** True once the story is over. */
    private boolean storyFinished;

    /**
     * True while the post-story return is pending. Persisted across server restarts.
     */
    private boolean postStoryReturnPending;

    /** Overworld position of the player's built house, if recorded. */
    private boolean hasPlayerBuiltHouse;
    private int playerHouseOverworldX, playerHouseOverworldY, playerHouseOverworldZ;

    /**
     * One-shot guard for the "brother" line.
     */
    private boolean saidBrother;

    /** One-shot latch for the Desert Temple trap scene. True once it has been played this world. */
    private boolean trapSceneDone;

    /** True while the vault portal is pending for a player. */
    private boolean vaultPending;
    /** UUID string of the player for whom the vault portal is waiting. */
    private String vaultPlayer = "";

    /**
     * Copies every persisted key into a new object. The key names here must stay in step with
     * m_7176_.
     */
    public static TorveRixStory load(CompoundTag tag) {
        TorveRixStory data = new TorveRixStory();
        data.plateStepDone = tag.m_128471_("PlateStepDone");
        data.beatTwoDone = tag.m_128471_("BeatTwoDone");
        data.beatThreeDone = tag.m_128471_("BeatThreeDone");
        data.forestPending = tag.m_128471_("ForestPending");
        data.forestPlayer = tag.m_128461_("ForestPlayer");
        // Only ForestDimension is checked before reading, so a tag without it gets the same
        // default the field starts with.
        data.forestDimension = tag.m_128441_("ForestDimension") ? tag.m_128461_("ForestDimension") : "torverix:recreated_forest";
        data.forestX = tag.m_128451_("ForestX");
        data.forestY = tag.m_128451_("ForestY");
        data.forestZ = tag.m_128451_("ForestZ");
        data.saidComing = tag.m_128471_("SaidComing");
        data.beatFourDone = tag.m_128471_("BeatFourDone");
        data.hasDuplicatedHouse = tag.m_128471_("HasDuplicatedHouse");
        data.houseX = tag.m_128451_("HouseX");
        data.houseY = tag.m_128451_("HouseY");
        data.houseZ = tag.m_128451_("HouseZ");
        data.storyFinished = tag.m_128471_("StoryFinished");
        data.postStoryReturnPending = tag.m_128471_("PostStoryReturnPending");
        data.hasPlayerBuiltHouse = tag.m_128471_("HasPlayerBuiltHouse");
        data.playerHouseOverworldX = tag.m_128451_("PlayerHouseOverworldX");
        data.playerHouseOverworldY = tag.m_128451_("PlayerHouseOverworldY");
        data.playerHouseOverworldZ = tag.m_128451_("PlayerHouseOverworldZ");
        data.saidBrother = tag.m_128471_("SaidBrother");
        data.trapSceneDone = tag.m_128471_("TrapSceneDone");  // absent in old saves = defaults false (safe)
        // absent in old saves = defaults false (safe)
        data.vaultPending = tag.m_128471_("VaultPending");
        data.vaultPlayer = tag.m_128461_("VaultPlayer");
        return data;
    }

    /**
     * Writes each field under the key load reads. Null strings are stored as "" or as the default
     * dimension, so load always finds a string.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("PlateStepDone", this.plateStepDone);
        tag.m_128379_("BeatTwoDone", this.beatTwoDone);
        tag.m_128379_("BeatThreeDone", this.beatThreeDone);
        tag.m_128379_("ForestPending", this.forestPending);
        tag.m_128359_("ForestPlayer", this.forestPlayer == null ? "" : this.forestPlayer);
        tag.m_128359_("ForestDimension", this.forestDimension == null ? "torverix:recreated_forest" : this.forestDimension);
        tag.m_128405_("ForestX", this.forestX);
        tag.m_128405_("ForestY", this.forestY);
        tag.m_128405_("ForestZ", this.forestZ);
        tag.m_128379_("SaidComing", this.saidComing);
        tag.m_128379_("BeatFourDone", this.beatFourDone);
        tag.m_128379_("HasDuplicatedHouse", this.hasDuplicatedHouse);
        tag.m_128405_("HouseX", this.houseX);
        tag.m_128405_("HouseY", this.houseY);
        tag.m_128405_("HouseZ", this.houseZ);
        tag.m_128379_("StoryFinished", this.storyFinished);
        tag.m_128379_("PostStoryReturnPending", this.postStoryReturnPending);
        tag.m_128379_("HasPlayerBuiltHouse", this.hasPlayerBuiltHouse);
        tag.m_128405_("PlayerHouseOverworldX", this.playerHouseOverworldX);
        tag.m_128405_("PlayerHouseOverworldY", this.playerHouseOverworldY);
        tag.m_128405_("PlayerHouseOverworldZ", this.playerHouseOverworldZ);
        tag.m_128379_("SaidBrother", this.saidBrother);
        tag.m_128379_("TrapSceneDone", this.trapSceneDone);
        tag.m_128379_("VaultPending", this.vaultPending);
        tag.m_128359_("VaultPlayer", this.vaultPlayer == null ? "" : this.vaultPlayer);
        return tag;
    }

    /** Gets (or lazily creates) the shared story data, stored on the overworld's saved data. */
    public static TorveRixStory get(ServerLevel anyLevel) {
        // Whatever level is passed, the data comes from the overworld's storage, so every
        // dimension shares one instance.
        ServerLevel overworld = anyLevel.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(TorveRixStory::load, TorveRixStory::new, DATA_NAME);
    }

    /** Attempts to mark the plate step done. Returns true only if this was the first time. */
    public static boolean markPlateStep(ServerLevel anyLevel) {
        // The check and set form a first-caller-wins latch, and nothing in this class clears
        // plateStepDone.
        TorveRixStory data = get(anyLevel);
        if (data.plateStepDone) return false;
        data.plateStepDone = true;
        data.m_77762_();
        return true;
    }

    public static boolean plateStepDone(ServerLevel anyLevel) {
        return get(anyLevel).plateStepDone;
    }

    // ---- Beat Two ------------------------------------------------

    /** True if Beat Two has already been triggered for this world (so it never re-triggers). */
    public static boolean beatTwoDone(ServerLevel anyLevel) {
        return get(anyLevel).beatTwoDone;
    }

    /** Attempts to mark Beat Two done. Returns true only the first time. */
    public static boolean markBeatTwoDone(ServerLevel anyLevel) {
        // This is the same first-caller-wins latch, and beatTwoDone is never reset here.
        TorveRixStory data = get(anyLevel);
        if (data.beatTwoDone) return false;
        data.beatTwoDone = true;
        data.m_77762_();
        return true;
    }

    // ---- Beat Three --------------------------------------------------

    /** True if Beat Three has already been triggered for this world (so it never re-triggers). */
    public static boolean beatThreeDone(ServerLevel anyLevel) {
        return get(anyLevel).beatThreeDone;
    }

    /** Attempts to mark Beat Three done. Returns true only the first time. */
    public static boolean markBeatThreeDone(ServerLevel anyLevel) {
        // This is the same latch, and beatThreeDone is never reset here.
        TorveRixStory data = get(anyLevel);
        if (data.beatThreeDone) return false;
        data.beatThreeDone = true;
        data.m_77762_();
        return true;
    }

    // ---- Forest trigger ----

    /** Marks the forest event pending for the player, recording the target dimension and destination. */
    public static void markForestPending(ServerLevel level, String playerUuid, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim, BlockPos dest) {
        // A null player is stored as "". A null dim or dest keeps whatever dimension or
        // coordinates were stored before.
        TorveRixStory data = get(level);
        data.forestPending = true;
        data.forestPlayer = playerUuid == null ? "" : playerUuid;
        if (dim != null) data.forestDimension = dim.m_135782_().toString();
        if (dest != null) { data.forestX = dest.m_123341_(); data.forestY = dest.m_123342_(); data.forestZ = dest.m_123343_(); }
        data.m_77762_();
    }

    /** Convenience using the given level's dimension. */
    public static void markForestPending(ServerLevel overworldLevel, String playerUuid, BlockPos dest) {
        // Uses the passed level's own dimension as the forest dimension, replacing any stored one.
        markForestPending(overworldLevel, playerUuid, overworldLevel.m_46472_(), dest);
    }

    /** Convenience using the given level's dimension, no destination. */
    public static void markForestPending(ServerLevel overworldLevel, String playerUuid) {
        // With no destination, coordinates from an earlier call survive, or stay 0 after
        // clearForestPending.
        markForestPending(overworldLevel, playerUuid, overworldLevel.m_46472_(), null);
    }

    public static boolean forestPending(ServerLevel anyLevel) {
        return get(anyLevel).forestPending;
    }

    public static String forestPlayerUuid(ServerLevel anyLevel) {
        return get(anyLevel).forestPlayer;
    }

    /** The stored forest dimension (falls back to the overworld if none is stored). */
    public static net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> forestDimension(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        String dim = data.forestDimension;
        // Null or empty falls back to the overworld key. Any other string is parsed as a resource
        // location.
        if (dim == null || dim.isEmpty()) return net.minecraft.world.level.Level.f_46428_;
        return net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
                new net.minecraft.resources.ResourceLocation(dim));
    }

    /** The forest destination, or null if its Y is not above the level's minimum build height + 10. */
    public static BlockPos forestDestinationOrNull(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        // Rejects Y at or below the passed level's minimum + 10. With a minimum of -64, Y must be
        // at least -53.
        if (data.forestY <= anyLevel.m_141937_() + 10) return null;
        return new BlockPos(data.forestX, data.forestY, data.forestZ);
    }

    /** Clears the pending forest event, its player and its destination. */
    public static void clearForestPending(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        // Returns early when nothing is pending and no player is set, so a repeat clear writes
        // nothing. forestDimension is kept either way.
        if (!data.forestPending && (data.forestPlayer == null || data.forestPlayer.isEmpty())) return;
        data.forestPending = false;
        data.forestPlayer = "";
        data.forestX = 0; data.forestY = 0; data.forestZ = 0;
        data.m_77762_();
    }

    // ---- One-shot line guards ----------------------------------------------

    /** Returns true only the first time the "coming" line is marked. */
    public static boolean markSaidComing(ServerLevel anyLevel) {
        // The line plays once per world, and saidComing is never reset here.
        TorveRixStory data = get(anyLevel);
        if (data.saidComing) return false;
        data.saidComing = true;
        data.m_77762_();
        return true;
    }

    public static boolean saidComing(ServerLevel anyLevel) { return get(anyLevel).saidComing; }

    // ---- Story-ending state -------------------------------------------------------------------

    /** True once Beat Four has already happened this world. */
    public static boolean beatFourDone(ServerLevel anyLevel) { return get(anyLevel).beatFourDone; }

    /** Marks Beat Four done. Returns true only the first time. */
    public static boolean markBeatFourDone(ServerLevel anyLevel) {
        // This is the same latch, and beatFourDone is never reset, so encountersAllowed stays open
        // once it is set.
        TorveRixStory data = get(anyLevel);
        if (data.beatFourDone) return false;
        data.beatFourDone = true;
        data.m_77762_();
        return true;
    }

    /** Records the duplicate-house anchor position. */
    public static void setDuplicatedHouse(ServerLevel overworld, BlockPos corner) {
        // corner must be non-null. Each call overwrites the previous anchor, since there is no
        // first-only guard.
        TorveRixStory data = get(overworld);
        data.hasDuplicatedHouse = true;
        data.houseX = corner.m_123341_();
        data.houseY = corner.m_123342_();
        data.houseZ = corner.m_123343_();
        data.m_77762_();
    }

    /** Returns the duplicate-house anchor, or null if it has not been duplicated yet. */
    public static BlockPos duplicatedHouseOrNull(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        if (!data.hasDuplicatedHouse) return null;
        return new BlockPos(data.houseX, data.houseY, data.houseZ);
    }

    // ---- Story end + post-story return ------------------------------------------------------

    public static void markStoryFinished(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        // Set unconditionally on every call, and nothing in this class clears it.
        data.storyFinished = true;
        data.m_77762_();
    }

    public static boolean isStoryFinished(ServerLevel anyLevel) {
        return get(anyLevel).storyFinished;
    }

    public static void preparePostStoryReturn(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        // Unlike the latches, this flag is cleared by clearPostStoryReturn and can be set again
        // afterwards.
        data.postStoryReturnPending = true;
        data.m_77762_();
    }

    public static boolean isPostStoryReturnPending(ServerLevel anyLevel) {
        return get(anyLevel).postStoryReturnPending;
    }

    public static void clearPostStoryReturn(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        data.postStoryReturnPending = false;
        data.m_77762_();
    }

    /**
     * pos must be non-null. Like setDuplicatedHouse, this overwrites any earlier position.
     */
    public static void setPlayerBuiltHouse(ServerLevel overworld, BlockPos pos) {
        TorveRixStory data = get(overworld);
        data.hasPlayerBuiltHouse = true;
        data.playerHouseOverworldX = pos.m_123341_();
        data.playerHouseOverworldY = pos.m_123342_();
        data.playerHouseOverworldZ = pos.m_123343_();
        data.m_77762_();
    }

    public static BlockPos playerBuiltHouseOrNull(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        if (!data.hasPlayerBuiltHouse) return null;
        return new BlockPos(data.playerHouseOverworldX, data.playerHouseOverworldY, data.playerHouseOverworldZ);
    }

    /**
     * Encounters follow the post-story encounters setting; in story mode they are additionally only
     * allowed once Beat Four is done or the story has finished.
     */
    public static boolean encountersAllowed(ServerLevel anyLevel) {
        // Reads the cached Config fields, so it follows the last refresh. With story mode off,
        // encounters are allowed exactly when postStoryEncounters is on. With it on, they also
        // need beat four or a finished story. With postStoryEncounters off, nothing is ever
        // allowed.
        if (!Config.storyMode) return Config.postStoryEncounters;
        TorveRixStory data = get(anyLevel);
        return (data.beatFourDone || data.storyFinished) && Config.postStoryEncounters;
    }

    /** Returns true only the first time the "brother" line is marked. */
    public static boolean markSaidBrother(ServerLevel anyLevel) {
        // The line plays once per world, and saidBrother is never reset here.
        TorveRixStory data = get(anyLevel);
        if (data.saidBrother) return false;
        data.saidBrother = true;
        data.m_77762_();
        return true;
    }

    // ---- Desert Temple trap scene ----

    /** True if the Desert Temple trap scene has already been played this world. */
    public static boolean trapScenePlayed(ServerLevel anyLevel) {
        return get(anyLevel).trapSceneDone;
    }

    /** Marks the trap scene as done. Returns true only the first time. */
    public static boolean markTrapSceneDone(ServerLevel anyLevel) {
        // This is the same latch, and trapSceneDone is never reset here.
        TorveRixStory data = get(anyLevel);
        if (data.trapSceneDone) return false;
        data.trapSceneDone = true;
        data.m_77762_();
        return true;
    }

    // ---- Vault portal trigger ------------------------------------------------------------

    /**
     * Latches the vault portal as pending for the given player.
     */
    public static void markVaultPending(ServerLevel anyLevel, String playerUuid) {
        TorveRixStory data = get(anyLevel);
        // The first player stays recorded until clearVaultPending. Later calls for another player
        // are ignored.
        if (data.vaultPending) return; // already pending
        data.vaultPending = true;
        data.vaultPlayer = playerUuid == null ? "" : playerUuid;
        data.m_77762_();
    }

    /** Returns true if the vault portal is currently pending for a player. */
    public static boolean vaultPending(ServerLevel anyLevel) {
        return get(anyLevel).vaultPending;
    }

    /** Returns the UUID of the player the vault portal is waiting for (empty string if none). */
    public static String vaultPlayerUuid(ServerLevel anyLevel) {
        return get(anyLevel).vaultPlayer;
    }

    /** Clears the vault-pending latch and its player. */
    public static void clearVaultPending(ServerLevel anyLevel) {
        TorveRixStory data = get(anyLevel);
        // This is the same early return as clearForestPending, so an already clear latch is left
        // untouched.
        if (!data.vaultPending && (data.vaultPlayer == null || data.vaultPlayer.isEmpty())) return;
        data.vaultPending = false;
        data.vaultPlayer = "";
        data.m_77762_();
    }
}
