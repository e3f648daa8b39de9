/*
 * Turns an item's translatable description and its effects tooltip into one plain-text string.
 * resolveDescription takes the ability's description values as parameters, resolves the
 * description message tree through resolve, and then appends the effect lines separated by a blank
 * line. A final expandMessages pass replaces any embedded msg-key markup with its translation.
 * Both recursions are capped by MAX_DEPTH, and every missing piece collapses to an empty string
 * instead of a raw key.
 */
package dev.tordaren.hytems.ui;

import com.hypixel.hytale.protocol.AbilityDescriptionValue;
import com.hypixel.hytale.protocol.DoubleParamValue;
import com.hypixel.hytale.protocol.FormattedMessage;
import com.hypixel.hytale.protocol.IntParamValue;
import com.hypixel.hytale.protocol.ParamValue;
import com.hypixel.hytale.protocol.StringParamValue;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.item.config.CoreItemAbility;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemAbility;
import com.hypixel.hytale.server.core.asset.type.item.config.SupportItemAbility;
import com.hypixel.hytale.server.core.asset.type.item.config.effectsTooltip.ItemEffectsTooltip;
import com.hypixel.hytale.server.core.modules.i18n.I18nModule;
import com.hypixel.hytale.server.core.util.MessageUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds an item's effective description text.
 *
 * <p>The item's own translated description — resolved through that item's translation
 * message and its ability parameters — comes first, followed by its effects tooltip.
 */
final class ItemDescriptionResolver {

    /**
     * This is the shared recursion cap for resolve and expandMessages. Because the check is depth
     * > 8, depths 0 through 8 are processed, and anything deeper yields an empty string or is left
     * unexpanded.
     */
    private static final int MAX_DEPTH = 8;
    /**
     * Matches a case-insensitive msg tag whose key is in single or double quotes, with an optional
     * self-closing slash. Group 1 captures the key.
     */
    private static final Pattern MESSAGE_MARKUP = Pattern.compile(
            "(?i)<msg\\s+key\\s*=\\s*[\"']([^\"']+)[\"']\\s*/?>");

    private ItemDescriptionResolver() {}

    static String resolveDescription(String language, Item item) {
        String description = "";
        String key = item.getDescriptionTranslationKey();

        if (key != null && !key.isEmpty()) {
            // Ability values are computed only when a description key exists, because only the
            // description template uses them. The effect lines are resolved without parameters.
            Map<String, ParamValue> parameters = abilityParams(item.getAbility());
            Message translation = item.getDescriptionTranslationMessage();
            // A null translation message leaves the description empty, so only the effects (if
            // any) are returned.
            description = translation != null
                    ? resolve(language, translation.getFormattedMessage(), parameters, 0)
                    : "";
            // Missing translations come back as their own key; discard the raw key.
            if (description.equals(key)) description = "";
        }

        String effects = effectsTooltip(language, item);
        if (effects.isEmpty()) return expandMessages(language, description, 0);
        // Markup expansion runs over the combined text, so msg tags inside effect lines are
        // expanded as well.
        String resolved = description.isEmpty() ? effects : description + "\n\n" + effects;
        return expandMessages(language, resolved, 0);
    }

    /** Templates can reference other keys through `<msg key="..."/>`; nested keys are
     *  resolved recursively against the given language. */
    private static String expandMessages(String language, String text, int depth) {
        // This is a quick exit for the common case of no markup. It also stops the expansion when
        // translations reference each other in a cycle.
        if (depth > MAX_DEPTH || !text.contains("<msg")) return text;
        Matcher matcher = MESSAGE_MARKUP.matcher(text);
        StringBuilder expanded = new StringBuilder();
        while (matcher.find()) {
            String nestedKey = matcher.group(1);
            // The nested key is used exactly as written, and no second language is tried.
            String translated = I18nModule.get().getMessage(language, nestedKey);
            String replacement = translated == null || translated.equals(nestedKey)
                    ? "" // Omit the raw key of a missing translation.
                    : expandMessages(language, translated, depth + 1);
            // quoteReplacement is needed because translated text may contain "$" or "\\", which
            // appendReplacement would otherwise treat as group references or escapes.
            matcher.appendReplacement(expanded,
                    Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(expanded).toString();
    }

    private static String effectsTooltip(String language, Item item) {
        ItemEffectsTooltip tooltip = item.getEffectsTooltip();
        if (tooltip == null || tooltip.effects() == null) return "";
        StringJoiner lines = new StringJoiner("\n");
        for (Message effect : tooltip.effects()) {
            if (effect == null) continue;
            // Effects get no inherited parameters. Whitespace-only lines are dropped, so the
            // joiner never produces blank rows, and so is the raw key of a missing translation.
            String line = resolve(language, effect.getFormattedMessage(), Map.of(), 0).trim();
            if (!line.isEmpty() && !line.equals(effect.getFormattedMessage().messageId)) lines.add(line);
        }
        return lines.toString();
    }

    /** The description values exposed by the item's ability, keyed by name and by its
     *  lowercase variant. */
    private static Map<String, ParamValue> abilityParams(ItemAbility ability) {
        Map<String, AbilityDescriptionValue> values = null;
        // Only core and support abilities expose description values. Any other ability, or null,
        // yields an empty parameter map.
        if (ability instanceof CoreItemAbility core) {
            values = core.getDescriptionValues();
        } else if (ability instanceof SupportItemAbility support) {
            values = support.getDescriptionValues();
        }
        if (values == null) return Map.of();

        Map<String, ParamValue> params = new HashMap<>();
        values.forEach((name, value) -> {
            if (name == null || value == null) return;
            ParamValue param = number(value.value);
            params.put(name, param);
            // The exact-case name is always stored, and the lowercase alias only fills a gap. If
            // both "Damage" and "damage" exist, each keeps its own value.
            params.putIfAbsent(name.toLowerCase(Locale.ROOT), param);
        });
        return params;
    }

    /** Resolves a formatted message and its children to plain text. */
    private static String resolve(String language, FormattedMessage message,
                                  Map<String, ParamValue> inherited, int depth) {
        // Past the cap, or for a null message, an empty string is returned, so a malformed tree
        // truncates instead of overflowing the stack.
        if (message == null || depth > MAX_DEPTH) return "";

        StringBuilder text = new StringBuilder();
        if (message.messageId != null && !message.messageId.isEmpty()) {
            // A message's own params apply only to its own template. Its children below receive
            // the unchanged inherited map, not these additions.
            Map<String, ParamValue> params = new HashMap<>(inherited);
            if (message.params != null) {
                message.params.forEach((name, value) ->
                        params.put(name, normalizeNumber(value)));
            }
            if (message.messageParams != null) {
                // Message-valued parameters are resolved one level deeper, with no inherited
                // values, and are then substituted as plain strings.
                message.messageParams.forEach((name, nested) ->
                        params.put(name, new StringParamValue(
                                resolve(language, nested, Map.of(), depth + 1))));
            }
            String template = I18nModule.get().getMessage(language, message.messageId);
            // A missing template falls back to the message id text. resolveDescription later
            // discards the result when it equals the whole key.
            text.append(template == null
                    ? message.messageId
                    : MessageUtil.formatText(template, params, Map.of()));
        } else if (message.rawText != null) {
            text.append(message.rawText);
        }

        if (message.children != null) {
            for (FormattedMessage child : message.children) {
                text.append(resolve(language, child, inherited, depth + 1));
            }
        }
        return text.toString();
    }

    private static ParamValue number(double raw) {
        // Round to two decimals before the integral check.
        double value = Math.round(raw * 100.0d) / 100.0d;
        // The magnitude check keeps the int cast from overflowing for very large values.
        if (value == Math.rint(value) && Math.abs(value) <= Integer.MAX_VALUE) {
            return new IntParamValue((int) value);
        }
        return new DoubleParamValue(value);
    }

    private static ParamValue normalizeNumber(ParamValue value) {
        // Only double parameters are rounded. Int and string parameters pass through unchanged.
        return value instanceof DoubleParamValue d ? number(d.value) : value;
    }
}
