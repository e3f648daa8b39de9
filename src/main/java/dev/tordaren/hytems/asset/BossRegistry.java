/*
 * Builds a read-only catalogue of boss fights from the server's EncounterManager and NPC/Balancing
 * JSON assets, and answers which boss a mob role belongs to. The first call to any public method
 * triggers load() through data(), and the result is cached in a volatile field until invalidate()
 * clears it. load() resolves each encounter's Variant chain, keeps those that reach a boss bar,
 * and turns its State sensors into phases using transitions found in each state body. It then
 * groups encounters by boss key and adds extra member roles from MobMetadataRegistry. Lookups are
 * case-insensitive because member ids are stored lowercased.
 */
package dev.tordaren.hytems.asset;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * Derives boss encounter definitions from Hytale's EncounterManager assets.
 *
 * <p>An encounter counts as a boss fight if it names a boss bar or uses
 * {@code SetEncounterBossBar}, directly or through an {@code Instruction} macro.
 * The encounter's flow states become phases, health-gated transitions give each
 * phase its health window, and each phase role's combat config lists the
 * attacks it can use. Encounters whose first phase role resolves to the same
 * boss key collapse into one boss with several variants.</p>
 */
public final class BossRegistry {

    /**
     * Compared against lowercased state ids: such states never become phases, and a health
     * transition into one of them never sets a phase's exit threshold.
     */
    private static final Set<String> NON_PHASE_STATES = Set.of("resetting", "waiting", "idle", "intro",
            "bossdead", "complete", "dead", "teardown");
    /**
     * Caps Variant reference chains (depth above 6 gives null, so at most seven files are
     * followed) and Compute indirections (at most six hops); macro recursion in containsType uses
     * its own limit of 3.
     */
    private static final int MAX_DEPTH = 6;

    /**
     * Null means not loaded; volatile so the unsynchronized first read in data() sees a fully
     * built Data published by another thread.
     */
    private static volatile Data data;

    private BossRegistry() {}

    /** Forces the next access to reload from the loaded server assets. */
    public static void invalidate() {
        // Readers that already hold the old Data keep using it; the next data() call reloads under
        // the lock.
        data = null;
    }

    /** All bosses, in the order their encounters were found. */
    @Nonnull
    public static List<BossInfo> all() {
        // The list is unmodifiable, and the first call pays for the full asset load.
        return data().bosses;
    }

    /** The boss a member role belongs to, or {@code null} for non-boss mobs. */
    public static BossInfo forMob(String mobId) {
        if (mobId == null) {
            return null;
        }
        // Member keys were lowercased when byMember was built, so "Boss_A" and "boss_a" resolve to
        // the same boss.
        return data().byMember.get(key(mobId));
    }

    /** Whether {@code mobId} is the boss's main (first-phase) body. */
    public static boolean isRepresentative(String mobId) {
        BossInfo boss = forMob(mobId);
        // Compared ignoring case to match the lowercased lookup in forMob.
        return boss != null && boss.representativeMobId().equalsIgnoreCase(mobId);
    }

    /** Whether {@code mobId} is a boss member other than the representative. */
    public static boolean isHiddenMember(String mobId) {
        BossInfo boss = forMob(mobId);
        // True for every member of a known boss except the representative, so unknown mobs give
        // false here and in isRepresentative alike.
        return boss != null && !boss.representativeMobId().equalsIgnoreCase(mobId);
    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read on the fast path, and
     * the re-check inside the lock keeps two threads from both loading.
     */
    private static Data data() {
        Data current = data;
        if (current != null) {
            return current;
        }
        synchronized (BossRegistry.class) {
            if (data == null) {
                try {
                    data = load();
                } catch (Exception exception) {
                    System.err.println("[Hytems] Failed to load boss encounters: " + exception.getMessage());
                    data = new Data(Collections.emptyList(), Collections.emptyMap());
                }
            }
            return data;
        }
    }

    /**
     * Grouping maps are LinkedHashMaps, so bosses come out in the order the encounter map yields
     * its files, and each boss's first encounter fixes its place.
     */
    private static Data load() {
        Map<String, ServerAssetRoots.JsonFile> encounterFiles =
                ServerAssetRoots.loadJsonFiles("EncounterManager");
        Map<String, ServerAssetRoots.JsonFile> combatConfigs =
                ServerAssetRoots.loadJsonFiles("NPC/Balancing");
        Set<String> roleIds = MobMetadataRegistry.allRoleIds();
        // Without known roles no phase role or member can be matched, so an empty catalogue is
        // returned and cached like any other result.
        if (roleIds.isEmpty()) {
            return new Data(Collections.emptyList(), Collections.emptyMap());
        }

        Map<String, List<BossVariant>> variantsByBoss = new LinkedHashMap<>();
        Map<String, String> descriptionByBoss = new LinkedHashMap<>();
        Map<String, String> nameKeyByBoss = new LinkedHashMap<>();
        Map<String, String> rewardByBoss = new LinkedHashMap<>();

        for (ServerAssetRoots.JsonFile file : encounterFiles.values()) {
            JsonObject json = file.json();
            // Only concrete EncounterManager assets count; Abstract ones exist only to be
            // referenced, and example or test files are excluded by path or name.
            if (!"EncounterManager".equals(string(json.get("Class")))
                    || "Abstract".equals(string(json.get("Type")))
                    || isExampleOrTest(file)) {
                continue;
            }
            // A null result means a missing reference or an over-deep Variant chain, and the
            // encounter is skipped.
            Encounter encounter = resolveEncounter(file.name(), encounterFiles, 0);
            if (encounter == null || !usesBossBar(encounter, encounterFiles)) {
                continue;
            }
            List<BossPhase> phases = readPhases(encounter, encounterFiles, combatConfigs);
            if (phases.isEmpty()) {
                continue;
            }
            // Phases can lack a role when no incoming transition names one; the boss is identified
            // by the first phase that has a role.
            String firstRole = phases.stream().map(BossPhase::roleId)
                    .filter(id -> id != null).findFirst().orElse(null);
            if (firstRole == null) {
                continue;
            }
            String bossKey = bossKey(firstRole);
            // Decided per encounter file, so normal and hard variants of one fight land in the
            // same list under the same key.
            boolean hard = isHardMode(file.name(), encounter.params);
            variantsByBoss.computeIfAbsent(bossKey, key -> new ArrayList<>())
                    .add(new BossVariant(file.name(), hard, phases));
            // Normal-mode metadata wins; a hard-mode encounter only fills in what is missing.
            if (encounter.comment != null && (!hard || !descriptionByBoss.containsKey(bossKey))) {
                // A later normal-mode encounter with a $Comment overwrites an earlier one's description.
                descriptionByBoss.put(bossKey, encounter.comment);
            }
            String nameKey = bossBarName(encounter, encounterFiles);
            if (nameKey != null && (!hard || !nameKeyByBoss.containsKey(bossKey))) {
                nameKeyByBoss.put(bossKey, nameKey);
            }
            String reward = findActionValue(encounter, "GrantReward", "Reward");
            if (reward != null) {
                // The first reward found wins whatever the mode.
                rewardByBoss.putIfAbsent(bossKey, reward);
            }
        }

        List<BossInfo> bosses = new ArrayList<>();
        for (Map.Entry<String, List<BossVariant>> entry : variantsByBoss.entrySet()) {
            List<BossVariant> variants = new ArrayList<>(entry.getValue());
            // false sorts before true, so normal variants come first and then ids alphabetically;
            // with "Golem_Hard" and "Golem" both marked hard, "Golem" sorts ahead.
            variants.sort(Comparator.comparing(BossVariant::hardMode)
                    .thenComparing(BossVariant::encounterId));
            String representative = variants.get(0).phases().stream().map(BossPhase::roleId)
                    .filter(id -> id != null).findFirst().orElseThrow();
            Set<String> members = collectMembers(entry.getKey(), variants, roleIds);
            bosses.add(new BossInfo(entry.getKey(), representative, nameKeyByBoss.get(entry.getKey()),
                    descriptionByBoss.get(entry.getKey()), rewardByBoss.get(entry.getKey()),
                    Collections.unmodifiableList(variants), Collections.unmodifiableSet(members)));
        }
        // A role that belongs to several bosses maps to the first boss in list order.
        Map<String, BossInfo> byMember = new LinkedHashMap<>();
        for (BossInfo boss : bosses) {
            for (String member : boss.memberMobIds()) {
                byMember.putIfAbsent(key(member), boss);
            }
        }
        return new Data(Collections.unmodifiableList(bosses), Collections.unmodifiableMap(byMember));
    }

    /** Identity shared by encounters whose first role has the same {@code MemoriesNameOverride}. */
    private static String bossKey(String roleId) {
        // With no override the role id itself is the key, so two encounters share a boss only if
        // their first roles match exactly or share the same override.
        String memoryName = MobMetadataRegistry.inheritedRoleString(roleId, "MemoriesNameOverride");
        return memoryName != null ? memoryName : roleId;
    }

    private static Set<String> collectMembers(String bossKey, List<BossVariant> variants,
            Set<String> roleIds) {
        // Directories of the fight's own roles restrict the later scan, so a role elsewhere with
        // the same override is not pulled in.
        Set<String> members = new LinkedHashSet<>();
        Set<String> directories = new LinkedHashSet<>();
        for (BossVariant variant : variants) {
            for (BossPhase phase : variant.phases()) {
                if (phase.roleId() == null) {
                    continue;
                }
                members.add(phase.roleId());
                directories.add(MobMetadataRegistry.roleDirectory(phase.roleId()));
            }
        }
        // Other members share the boss key as their MemoriesNameOverride and live in the
        // same directory as a role the fight itself uses.
        for (String roleId : roleIds) {
            // Roles with "template" in their id are skipped as well as those outside the fight's
            // directories.
            if (members.contains(roleId) || roleId.toLowerCase(Locale.ENGLISH).contains("template")
                    || !directories.contains(MobMetadataRegistry.roleDirectory(roleId))) {
                continue;
            }
            // When the key is a plain role id, only roles whose override equals that id (ignoring
            // case) are added.
            if (bossKey.equalsIgnoreCase(MobMetadataRegistry.inheritedRoleString(roleId,
                    "MemoriesNameOverride"))) {
                members.add(roleId);
            }
        }
        return members;
    }

    private static boolean isExampleOrTest(ServerAssetRoots.JsonFile file) {
        // Lowercased so "Examples" folders and "Example_" or "Test_" names match too.
        String path = file.relativePath().toLowerCase(Locale.ENGLISH);
        String name = file.name().toLowerCase(Locale.ENGLISH);
        return path.contains("/examples/") || name.startsWith("example_") || name.startsWith("test_");
    }

    private static boolean isHardMode(String encounterId, Map<String, JsonElement> params) {
        JsonElement hardFlag = params.get("BossBarHardMode");
        // A name containing "hard" in any case is enough; otherwise BossBarHardMode must be a JSON
        // boolean true, and the string "true" does not count.
        return encounterId.toLowerCase(Locale.ENGLISH).contains("hard")
                || (hardFlag != null && hardFlag.isJsonPrimitive()
                && hardFlag.getAsJsonPrimitive().isBoolean() && hardFlag.getAsBoolean());
    }

    /** Merges a {@code Variant} encounter over its reference, recursively. */
    private static Encounter resolveEncounter(String name,
            Map<String, ServerAssetRoots.JsonFile> files, int depth) {
        ServerAssetRoots.JsonFile file = files.get(name);
        // A missing reference anywhere in the chain makes the whole encounter unresolvable.
        if (file == null || depth > MAX_DEPTH) {
            return null;
        }
        JsonObject json = file.json();
        String reference = string(json.get("Reference"));
        if ("Variant".equals(string(json.get("Type"))) && reference != null) {
            Encounter base = resolveEncounter(reference, files, depth + 1);
            if (base == null) {
                return null;
            }
            // A Variant keeps its base's parameter values and replaces any key named in Modify;
            // its instructions always come from the base.
            Map<String, JsonElement> params = new LinkedHashMap<>(base.params);
            JsonObject modify = object(json.get("Modify"));
            if (modify != null) {
                modify.entrySet().forEach(entry -> params.put(entry.getKey(), entry.getValue()));
            }
            String comment = string(json.get("$Comment"));
            return new Encounter(params, base.instructions, comment != null ? comment : base.comment);
        }
        // A missing or non-array Instructions field becomes an empty array, so walks over it find
        // nothing.
        JsonArray instructions = json.has("Instructions") && json.get("Instructions").isJsonArray()
                ? json.getAsJsonArray("Instructions") : new JsonArray();
        return new Encounter(parameterValues(json), instructions, string(json.get("$Comment")));
    }

    private static Map<String, JsonElement> parameterValues(JsonObject json) {
        Map<String, JsonElement> values = new LinkedHashMap<>();
        JsonObject parameters = object(json.get("Parameters"));
        if (parameters == null) {
            return values;
        }
        for (Map.Entry<String, JsonElement> entry : parameters.entrySet()) {
            JsonObject parameter = object(entry.getValue());
            // A parameter declared as {"Value": x} is unwrapped to x; any other shape is kept as
            // the raw element, e.g. {"Default": 3} stays an object.
            values.put(entry.getKey(), parameter != null && parameter.has("Value")
                    ? parameter.get("Value") : entry.getValue());
        }
        return values;
    }

    /** Resolves {@code {"Compute": "ParamName"}} values against the encounter's parameters. */
    private static JsonElement compute(JsonElement value, Map<String, JsonElement> params) {
        // Follows chained references: with A = {"Compute": "B"} and B = "x", {"Compute": "A"}
        // resolves in two hops to "x"; an unknown name yields null, and after six hops the
        // remaining value is returned as is.
        for (int i = 0; i < MAX_DEPTH; i++) {
            JsonObject object = object(value);
            if (object == null || !object.has("Compute")) {
                return value;
            }
            value = params.get(string(object.get("Compute")));
        }
        return value;
    }

    private static boolean usesBossBar(Encounter encounter, Map<String, ServerAssetRoots.JsonFile> files) {
        // The boss-bar name check runs first; a bar action with no resolvable name is still found
        // by the type search, including one inside an Instruction macro.
        return bossBarName(encounter, files) != null
                || containsType(encounter.instructions, "SetEncounterBossBar", files, 0);
    }

    /** Whether the instruction tree reaches {@code type} directly or through macros. */
    private static boolean containsType(JsonElement root, String type,
            Map<String, ServerAssetRoots.JsonFile> files, int depth) {
        // Array holder so the lambda can set the result; once set, the visitor ignores the rest of
        // the walk, which still visits every node.
        boolean[] found = {false};
        walk(root, node -> {
            if (found[0]) {
                return;
            }
            if (type.equals(string(node.get("Type")))) {
                found[0] = true;
                return;
            }
            String reference = string(node.get("Reference"));
            ServerAssetRoots.JsonFile macro = reference == null ? null : files.get(reference);
            // Only references to Instruction-class assets are expanded, and recursion stops below
            // depth 3, so a macro cycle ends.
            if (macro != null && depth < 3 && "Instruction".equals(string(macro.json().get("Class")))
                    && containsType(macro.json(), type, files, depth + 1)) {
                found[0] = true;
            }
        });
        return found[0];
    }

    /** The fight's name: the boss-bar action's name, else the {@code BossBarName} parameter. */
    private static String bossBarName(Encounter encounter,
            Map<String, ServerAssetRoots.JsonFile> files) {
        String[] name = {null};
        walk(encounter.instructions, node -> {
            // walk is depth-first in field order, so the first SetEncounterBossBar met in that
            // order supplies the name.
            if (name[0] == null && "SetEncounterBossBar".equals(string(node.get("Type")))) {
                name[0] = string(compute(node.get("Name"), encounter.params));
            }
        });
        if (name[0] == null) {
            // Parameter fallback; both paths go through compute so a Compute indirection gives the
            // final string.
            name[0] = string(compute(encounter.params.get("BossBarName"), encounter.params));
        }
        return name[0];
    }

    /**
     * First matching action in walk order; its field is resolved through compute against the
     * encounter parameters.
     */
    private static String findActionValue(Encounter encounter, String type, String field) {
        String[] value = {null};
        walk(encounter.instructions, node -> {
            if (value[0] == null && type.equals(string(node.get("Type")))) {
                value[0] = string(compute(node.get(field), encounter.params));
            }
        });
        return value[0];
    }

    private static List<BossPhase> readPhases(Encounter encounter,
            Map<String, ServerAssetRoots.JsonFile> files,
            Map<String, ServerAssetRoots.JsonFile> combatConfigs) {
        // Every node whose Sensor is a State check and which has its own Instructions is a
        // candidate state; the first node seen for a name wins, and discovery order becomes phase
        // order.
        Map<String, JsonObject> stateNodes = new LinkedHashMap<>();
        walk(encounter.instructions, node -> {
            JsonObject sensor = object(node.get("Sensor"));
            if (sensor != null && "State".equals(string(sensor.get("Type")))
                    && node.has("Instructions")) {
                String stateName = string(sensor.get("State"));
                if (stateName != null) {
                    stateNodes.putIfAbsent(stateName, node);
                }
            }
        });
        // Indexed both ways so each state can read the transitions that enter it (role, trigger,
        // entry health) and those that leave it (exit health).
        Map<String, List<Transition>> incoming = new LinkedHashMap<>();
        Map<String, List<Transition>> outgoing = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> state : stateNodes.entrySet()) {
            for (Transition transition : transitions(state.getKey(), state.getValue(), encounter, files)) {
                incoming.computeIfAbsent(transition.target, key -> new ArrayList<>()).add(transition);
                outgoing.computeIfAbsent(transition.source, key -> new ArrayList<>()).add(transition);
            }
        }
        List<BossPhase> phases = new ArrayList<>();
        // Carries the most recent phase's entry threshold forward for a phase that has none of its
        // own.
        Double previousThreshold = null;
        for (Map.Entry<String, JsonObject> state : stateNodes.entrySet()) {
            String stateId = state.getKey();
            if (NON_PHASE_STATES.contains(stateId.toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            List<Transition> into = incoming.getOrDefault(stateId, List.of());
            String role = into.stream().map(Transition::role).filter(r -> r != null)
                    .findFirst().orElse(null);
            boolean invulnerable = into.stream().anyMatch(Transition::invulnerable);
            // Gated (once) transitions are left out, so a one-time trigger does not set the health
            // window; the largest remaining value wins, e.g. 0.5 and 0.75 give 0.75.
            Double entryThreshold = into.stream()
                    .filter(t -> t.healthMax != null && !t.once)
                    .map(Transition::healthMax).max(Double::compare).orElse(null);
            // Exits into resetting or death states are ignored, so the final phase normally ends
            // at 0%.
            Double exitThreshold = outgoing.getOrDefault(stateId, List.of()).stream()
                    .filter(t -> t.healthMax != null && !t.once
                            && !NON_PHASE_STATES.contains(t.target.toLowerCase(Locale.ENGLISH)))
                    .map(Transition::healthMax).max(Double::compare).orElse(null);
            String healthWindow = null;
            // Invulnerable phases get no window. Example: entry 0.75 and exit 0.5 give "75% - 50%
            // health"; with no entry, a previous phase entry of 0.75 and no exit, the window is
            // "75% - 0% health".
            if (!invulnerable && (entryThreshold != null || exitThreshold != null
                    || previousThreshold != null)) {
                double start = entryThreshold != null ? entryThreshold
                        : previousThreshold != null ? previousThreshold : 1.0;
                double end = exitThreshold != null ? exitThreshold : 0.0;
                healthWindow = percent(start) + " - " + percent(end) + " health";
            }
            // Updated after the window is built, so a phase's own entry does not act as its
            // fallback.
            if (entryThreshold != null) {
                previousThreshold = entryThreshold;
            }
            // Attacks are read only when an incoming transition names a role.
            phases.add(new BossPhase(stateId, role, triggerLabel(into, encounter), healthWindow,
                    invulnerable, string(state.getValue().get("$Comment")),
                    role == null ? List.of() : readAttacks(role, combatConfigs)));
        }
        return phases;
    }

    /** State transitions declared by a state body, including via exporting macros. */
    private static List<Transition> transitions(String source, JsonObject stateNode,
            Encounter encounter, Map<String, ServerAssetRoots.JsonFile> files) {
        List<Transition> transitions = new ArrayList<>();
        // Two forms count: a macro call that exports states, and a node with an Actions array;
        // walk still descends into both kinds of node.
        walk(stateNode.get("Instructions"), node -> {
            JsonObject modify = object(node.get("Modify"));
            String reference = string(node.get("Reference"));
            // A macro call with a non-empty _ExportStates list is taken as a transition to the
            // first exported state.
            if (modify != null && reference != null && modify.has("_ExportStates")
                    && modify.get("_ExportStates").isJsonArray()
                    && !modify.getAsJsonArray("_ExportStates").isEmpty()) {
                // The macro's declared parameter values are the defaults; the call's Modify
                // entries, computed against encounter parameters, override them.
                Map<String, JsonElement> macro = new LinkedHashMap<>();
                ServerAssetRoots.JsonFile macroFile = files.get(reference);
                if (macroFile != null) {
                    macro.putAll(parameterValues(macroFile.json()));
                }
                modify.entrySet().forEach(entry -> macro.put(entry.getKey(),
                        compute(entry.getValue(), encounter.params)));
                // HealthRange may be a number or an array; its last element is the threshold, so
                // [0.0, 0.5] gives 0.5.
                double[] health = range(compute(macro.get("HealthRange"), encounter.params));
                transitions.add(new Transition(source,
                        string(modify.getAsJsonArray("_ExportStates").get(0)),
                        string(compute(macro.get("NextRole"), encounter.params)),
                        health == null ? null : health[health.length - 1],
                        string(compute(macro.get("TimerName"), encounter.params)),
                        bool(compute(macro.get("Invulnerable"), encounter.params)),
                        macro.get("GateFlag") != null));
                // Stops only this node's Actions from also being read.
                return;
            }
            JsonArray actions = node.has("Actions") && node.get("Actions").isJsonArray()
                    ? node.getAsJsonArray("Actions") : null;
            if (actions == null) {
                return;
            }
            String target = null;
            String role = null;
            for (JsonElement action : actions) {
                JsonObject object = object(action);
                if (object == null) {
                    continue;
                }
                String type = string(object.get("Type"));
                // Only the first State action and the first ChangeTargetRole action in a list are
                // used.
                if ("State".equals(type) && target == null) {
                    target = string(object.get("State"));
                }
                if ("ChangeTargetRole".equals(type) && role == null) {
                    role = string(compute(object.get("Role"), encounter.params));
                }
            }
            // Self-transitions are dropped so a state that re-enters itself adds no trigger or
            // role.
            if (target != null && !target.equals(source)) {
                transitions.add(new Transition(source, target, role, null, null, false, false));
            }
        });
        return transitions;
    }

    /**
     * A health trigger takes precedence over a timer on the same transition; duplicate labels are
     * dropped and the rest are joined, e.g. "At 50% health or Every 30s".
     */
    private static String triggerLabel(List<Transition> into, Encounter encounter) {
        List<String> labels = new ArrayList<>();
        for (Transition transition : into) {
            String label = null;
            if (transition.healthMax != null) {
                label = "At " + percent(transition.healthMax) + " health"
                        + (transition.once ? " (once)" : "");
            } else if (transition.timer != null) {
                Double seconds = timerSeconds(encounter, transition.timer);
                // Falls back to a generic label when no TimerStart with that name has a numeric
                // range.
                label = seconds != null ? "Every " + formatNumber(seconds) + "s" : "On a timer";
            }
            if (label != null && !labels.contains(label)) {
                labels.add(label);
            }
        }
        return labels.isEmpty() ? null : String.join(" or ", labels);
    }

    /**
     * The restart range is preferred over the start range because it is the repeating interval;
     * its first value is used, so [20, 30] gives 20 seconds.
     */
    private static Double timerSeconds(Encounter encounter, String timerName) {
        Double[] seconds = {null};
        walk(encounter.instructions, node -> {
            if (seconds[0] == null && "TimerStart".equals(string(node.get("Type")))
                    && timerName.equals(string(node.get("Name")))) {
                double[] range = range(compute(node.has("RestartValueRange")
                        ? node.get("RestartValueRange") : node.get("StartValueRange"), encounter.params));
                if (range != null) {
                    seconds[0] = range[0];
                }
            }
        });
        return seconds[0];
    }

    private static List<BossAttack> readAttacks(String roleId,
            Map<String, ServerAssetRoots.JsonFile> combatConfigs) {
        // The combat config id is looked up through the role's inheritance chain, then in the
        // NPC/Balancing files by name; a break anywhere in the chain yields no attacks.
        String configId = MobMetadataRegistry.inheritedRoleString(roleId, "_CombatConfig");
        ServerAssetRoots.JsonFile config = configId == null ? null : combatConfigs.get(configId);
        JsonObject evaluator = config == null ? null : object(config.json().get("CombatActionEvaluator"));
        JsonObject actions = evaluator == null ? null : object(evaluator.get("AvailableActions"));
        if (actions == null) {
            return List.of();
        }
        List<BossAttack> attacks = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : actions.entrySet()) {
            JsonObject action = object(entry.getValue());
            // Only entries of type Ability are listed; the map key becomes the attack key.
            if (action != null && "Ability".equals(string(action.get("Type")))) {
                attacks.add(new BossAttack(entry.getKey(),
                        firstSentence(string(action.get("Description")))));
            }
        }
        return Collections.unmodifiableList(attacks);
    }

    private static String firstSentence(String text) {
        if (text == null) {
            return null;
        }
        // end > 0 keeps the whole text when it begins with ". "; "Slams the ground. Then roars."
        // becomes "Slams the ground.".
        int end = text.indexOf(". ");
        return end > 0 ? text.substring(0, end + 1) : text;
    }

    /**
     * Pre-order traversal: each object is visited before its fields, arrays are descended into,
     * and primitives are never passed to the visitor.
     */
    private static void walk(JsonElement element, Consumer<JsonObject> visitor) {
        if (element == null) {
            return;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            visitor.accept(object);
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                walk(entry.getValue(), visitor);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                walk(child, visitor);
            }
        }
    }

    private static JsonObject object(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Numbers and booleans come back as their text form; an empty string is treated as absent so
     * callers only need a null check.
     */
    static String string(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        String value = element.getAsString();
        return value.isEmpty() ? null : value;
    }

    /**
     * Only a real JSON boolean true counts; strings and numbers give false.
     */
    private static boolean bool(JsonElement element) {
        return element != null && element.isJsonPrimitive()
                && element.getAsJsonPrimitive().isBoolean() && element.getAsBoolean();
    }

    /** A single number or a non-empty array of numbers, as a {@code double[]}. */
    private static double[] range(JsonElement element) {
        if (element == null) {
            return null;
        }
        // A single number becomes a one-element array so callers can index [0] or [length - 1] the
        // same way.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return new double[] {element.getAsDouble()};
        }
        if (element.isJsonArray() && !element.getAsJsonArray().isEmpty()) {
            JsonArray array = element.getAsJsonArray();
            double[] values = new double[array.size()];
            for (int i = 0; i < array.size(); i++) {
                // A nested array or object element makes the whole range unusable.
                if (!array.get(i).isJsonPrimitive()) {
                    return null;
                }
                values[i] = array.get(i).getAsDouble();
            }
            return values;
        }
        return null;
    }

    private static String percent(double ratio) {
        // Rounded to the nearest whole percent, so 0.333 gives "33%".
        return Math.round(ratio * 100) + "%";
    }

    private static String formatNumber(double value) {
        // Whole values drop the decimals and others keep one place: 12.0 gives "12", 2.75 gives
        // "2.8".
        return value == Math.rint(value)
                ? Long.toString((long) value)
                : String.format(Locale.ENGLISH, "%.1f", value);
    }

    /**
     * ENGLISH locale keeps lowercasing stable regardless of the server's default locale.
     */
    private static String key(String mobId) {
        return mobId.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Immutable snapshot swapped in as a whole, so readers never see a half-built catalogue.
     */
    private record Data(List<BossInfo> bosses, Map<String, BossInfo> byMember) {
    }

    /**
     * params holds unwrapped and Modify-merged parameter values that compute resolves Compute
     * references against.
     */
    private record Encounter(Map<String, JsonElement> params, JsonArray instructions, String comment) {
    }

    /**
     * healthMax is a fraction of full health, such as 0.5; timer names a TimerStart node; once is
     * set when the exporting macro call has a GateFlag.
     */
    private record Transition(String source, String target, String role, Double healthMax,
            String timer, boolean invulnerable, boolean once) {
    }

    /**
     * A boss fight. {@code key} is the identity shared across encounter
     * variants (the first phase role's {@code MemoriesNameOverride} when it has
     * one, otherwise that role id).
     */
    public record BossInfo(String key, String representativeMobId, String nameKey,
            String encounterNotes, String rewardId, List<BossVariant> variants,
            Set<String> memberMobIds) {
    }

    /** One encounter asset that drives this boss's phase ladder. */
    public record BossVariant(String encounterId, boolean hardMode, List<BossPhase> phases) {
    }

    /**
     * trigger and healthWindow are null when nothing could be derived; attacks is empty when the
     * phase has no role or config.
     */
    public record BossPhase(String stateId, String roleId, String trigger, String healthWindow,
            boolean invulnerable, String notes, List<BossAttack> attacks) {
    }

    /** An ability from the role's combat config, keyed by its action name. */
    public record BossAttack(String key, String description) {
    }
}
