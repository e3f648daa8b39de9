/*
 * Resolves the display text for bosses, their phases, their attacks and their rewards. Each public
 * method first tries a mod-specific translation key built from the boss key, and then falls back
 * to other translation keys or to catalog data. message() adds the "server." prefix and looks the
 * key up in the requested language. It retries in en-US when that lookup gives null or echoes the
 * key back. It reduces a missing, empty or echoed result to null, so callers can chain their
 * fallbacks with simple null checks.
 */
package dev.tordaren.hytems.ui;

import com.hypixel.hytale.server.core.modules.i18n.I18nModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import dev.tordaren.hytems.asset.BossRegistry;

/**
 * Boss names, descriptions, mechanic labels and reward names resolved from the loaded
 * translations before falling back to catalog data.
 */
public final class BossText {

    private BossText() {}

    /** The player's language, or "en-US" when unknown. */
    public static String language(PlayerRef player) {
        // Any exception from reading the player's language is swallowed, so callers always get a
        // usable language string.
        try {
            String language = player == null ? null : player.getLanguage();
            return language != null ? language : "en-US";
        } catch (Exception ignored) {
            return "en-US";
        }
    }

    public static String name(String language, BossRegistry.BossInfo boss) {
        String custom = message(language, "hytems.boss." + boss.key() + ".name");
        if (custom != null) return custom;

        if (boss.nameKey() != null) {
            // message() adds "server." again, so the prefix is stripped here first: "server.npc.x"
            // becomes "npc.x", and the lookup is then for "server.npc.x" rather than
            // "server.server.npc.x".
            String known = message(language, boss.nameKey().replaceFirst("^server\\.", ""));
            if (known != null) return known;
        }

        // The role-name key is the last translated fallback. If it also misses, the boss key
        // itself is humanized, so this method never returns null.
        String role = message(language, "npcRoles." + boss.representativeMobId() + ".name");
        return role != null ? role : TextFormatters.humanize(boss.key());
    }

    public static String description(PlayerRef player, BossRegistry.BossInfo boss) {
        String custom = message(language(player), "hytems.boss." + boss.key() + ".description");
        return custom != null ? custom : boss.encounterNotes();
    }

    public static String location(PlayerRef player, BossRegistry.BossInfo boss) {
        // Unlike the other lookups, there is no catalog fallback, so callers must handle a null
        // result.
        return message(language(player), "hytems.boss." + boss.key() + ".location");
    }

    public static String phaseName(PlayerRef player, BossRegistry.BossInfo boss, BossRegistry.BossPhase phase) {
        String custom = message(language(player), "hytems.boss." + boss.key() + ".phase." + phase.stateId() + ".name");
        return custom != null
                ? custom
                : TextFormatters.humanize(phase.stateId().replaceAll("(?<=[a-z])(?=[A-Z])|(?<=[A-Za-z])(?=\\d)", "_"));
    }

    public static String phaseDescription(PlayerRef player, BossRegistry.BossInfo boss,
                                          BossRegistry.BossPhase phase) {
        String custom = message(language(player), "hytems.boss." + boss.key() + ".phase." + phase.stateId() + ".desc");
        if (custom != null) return custom;
        if (phase.notes() != null) return phase.notes();
        // allMatch is true for an empty variant list, so a boss with no variants also gets the
        // single-phase line. Bosses with any multi-phase variant and no notes get null.
        boolean singlePhase = boss.variants().stream().allMatch(v -> v.phases().size() == 1);
        return singlePhase ? "Fights in a single phase without transitions." : null;
    }

    public static String attackName(PlayerRef player, BossRegistry.BossInfo boss, BossRegistry.BossAttack attack) {
        String custom = message(language(player), "hytems.boss." + boss.key() + ".attack." + attack.key() + ".name");
        return custom != null ? custom : TextFormatters.humanize(attack.key());
    }

    public static String attackDescription(PlayerRef player, BossRegistry.BossInfo boss,
                                           BossRegistry.BossAttack attack) {
        String custom = message(language(player), "hytems.boss." + boss.key() + ".attack." + attack.key() + ".desc");
        return custom != null ? custom : attack.description();
    }

    /** Readable reward-asset label. */
    public static String reward(PlayerRef player, String rewardId) {
        if (rewardId == null) return null;
        String custom = message(language(player), "hytems.reward." + rewardId);
        return custom != null
                ? custom
                : TextFormatters.humanize(rewardId.replaceFirst("(?i)^Reward_", ""));
    }

    static String message(String language, String key) {
        try {
            String fullKey = "server." + key;
            String message = I18nModule.get().getMessage(language, fullKey);
            // The en-US retry is skipped when the requested language already is en-US, which
            // avoids a repeated lookup.
            if ((message == null || message.equals(fullKey)) && !"en-US".equals(language)) {
                message = I18nModule.get().getMessage("en-US", fullKey);
            }
            if (message == null || message.isEmpty() || message.equals(fullKey)) return null;
            return message;
        } catch (Exception ignored) {
            return null;
        }
    }
}
