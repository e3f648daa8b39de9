/*
 * Looks up NPC role builders in the NPC plugin's BuilderManager and evaluates them into RoleInfo
 * records, and provides helpers for translated names and for the asset pack a role comes from.
 * get() caches one record per id in a concurrent map until invalidate(). load() evaluates the
 * builder's spawn model and name key, then walks variants to the root BuilderRole and reads its
 * drop list, max health, hotbar, off-hand and armour fields by reflection. Engine calls are
 * wrapped so that failures, including linkage errors, become UNRESOLVED, null or an empty pack
 * name instead of propagating.
 */
package dev.tordaren.hytems.asset;

import com.hypixel.hytale.server.core.asset.AssetModule;
import com.hypixel.hytale.server.core.asset.common.CommonAssetRegistry;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.modules.i18n.I18nModule;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.asset.builder.BuilderInfo;
import com.hypixel.hytale.server.npc.asset.builder.BuilderManager;
import com.hypixel.hytale.server.npc.asset.builder.holder.ValueHolder;
import com.hypixel.hytale.server.npc.role.Role;
import com.hypixel.hytale.server.npc.role.builders.BuilderRole;
import com.hypixel.hytale.server.npc.role.builders.BuilderRoleVariant;
import com.hypixel.hytale.server.npc.util.expression.ExecutionContext;
import com.hypixel.hytale.server.npc.util.expression.Scope;
import com.hypixel.hytale.server.spawning.ISpawnableWithModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Resolves a spawnable NPC role ID to its runtime display data: model, icon, name key, drop list,
// max health and equipment.
public final class NpcRoles {

  /**
   * resolved is true only when the root role's fields were read; spawnable can be true while
   * resolved is false, when the builder has no model interface or no root role.
   */
  public record RoleInfo(boolean resolved, boolean spawnable, String modelId, String iconPath, String nameKey, String dropList, Integer maxHealth, List<String> equipment) {}

  /**
   * Shared result for unknown, non-role or failing lookups; it is cached like any other result, so
   * a failed id is not retried until invalidate().
   */
  private static final RoleInfo UNRESOLVED = new RoleInfo(false, false, null, null, null, null, null, Collections.emptyList());
  private static final Map<String, RoleInfo> CACHE = new ConcurrentHashMap<>();
  // A generated variant can legitimately inherit its fields from another Builder, but we never want
  // corrupted or (unexpectedly) recursive registry data to turn lookup into an unbounded walk.
  private static final int MAX_VARIANT_DEPTH = 16;

  private NpcRoles() {}

  public static void invalidate() {
    CACHE.clear();
  }

  public static RoleInfo get(String roleId) {
    // Null and empty ids bypass the cache.
    if (roleId == null || roleId.isEmpty()) return UNRESOLVED;
    RoleInfo cached = CACHE.get(roleId);
    if (cached != null) return cached;
    RoleInfo loaded = load(roleId);
    // Two threads missing at the same time may both load; the map keeps whichever put comes last.
    CACHE.put(roleId, loaded);
    return loaded;
  }

  public static String name(String roleId, String language) {
    String key = get(roleId).nameKey();
    // Template keys are not player-facing mob names.
    if (key == null || key.isEmpty() || key.contains(".Template")) return null;
    String name = message(language, key);
    // Falls back to en-US when the requested language has no usable text.
    return name != null ? name : message("en-US", key);
  }

  private static String message(String language, String key) {
    try {
      String value = language == null ? null : I18nModule.get().getMessage(language, key);
      // A blank value, or one equal to the key itself, counts as missing, so untranslated keys
      // never surface as names.
      return value == null || value.isBlank() || value.equals(key) ? null : value;
    } catch (Exception ignored) {
      return null;
    }
  }

  // True when the role is defined in the base game's asset pack.
  public static boolean isBaseGame(String roleId) {
    try {
      var base = AssetModule.get().getBaseAssetPack();
      // Any failure, including a missing asset module, reports the role as not base-game.
      return base != null && base.getName().equals(packName(roleId));
    } catch (Exception | LinkageError ignored) { return false; }
  }

  // Name of the asset pack a role is defined in, or empty when unknown.
  public static String packName(String roleId) {
    try {
      var info = builderInfo(roleId);
      // The role's file path comes from its builder info, and AssetModule maps it back to the
      // owning pack.
      var pack = info == null || info.getPath() == null ? null : AssetModule.get().findAssetPackForPath(info.getPath());
      return pack == null ? "" : pack.getName();
    } catch (Exception | LinkageError ignored) { return ""; }
  }

  public static BuilderInfo builderInfo(String roleId) {
    try {
      NPCPlugin plugin = NPCPlugin.get();
      BuilderManager builderManager = plugin == null ? null : plugin.getBuilderManager();
      // Unknown ids return null before the index map is read.
      if (builderManager == null || !builderManager.getNameToIndexMap().containsKey(roleId)) return null;
      return builderManager.tryGetBuilderInfo(builderManager.getNameToIndexMap().getInt(roleId));
    } catch (Exception | LinkageError ignored) { return null; }
  }

  private static RoleInfo load(String roleId) {
    try {
      BuilderInfo info = builderInfo(roleId);
      Builder<?> builder = info == null ? null : info.getBuilder();
      // Builders of other categories are reported as unresolved and unspawnable.
      if (builder == null || builder.category() != Role.class) return UNRESOLVED;
      if (!builder.isSpawnable() || !(builder instanceof ISpawnableWithModel spawnable)) {
        // The spawnable flag is still reported for a role that cannot supply a model.
        return new RoleInfo(false, builder.isSpawnable(), null, null, null, null, null, Collections.emptyList());
      }
      ExecutionContext context = new ExecutionContext();
      // The modifier scope is derived from this context, so the execution scope must be set first;
      // the model, name key and memories name are all evaluated in both scopes.
      context.setScope(spawnable.createExecutionScope());
      Scope modifierScope = spawnable.createModifierScope(context);
      String modelId = spawnable.getSpawnModelName(context, modifierScope);
      String nameKey = spawnable.getNameTranslationKey(context, modifierScope);
      String icon = iconPath(modelId);
      // When the model's icon belongs to another model, prefer the generated icon for the role's
      // memories name, if one exists.
      if (icon != null && isBorrowedIcon(icon, modelId)) {
        String memoryIcon = memoryIcon(roleId, spawnable.getMemoriesNameOverride(context, modifierScope));
        if (memoryIcon != null) icon = memoryIcon;
      }

      BuilderRole root = rootRole(builder);
      // A variant chain that does not end in a BuilderRole still yields the model, icon and name,
      // but no drops, health or equipment.
      if (root == null) return new RoleInfo(false, true, modelId, icon, nameKey, null, null, Collections.emptyList());
      // Values are resolved in the modifier scope; defaults holds the root's own scope so inherited
      // equipment can be recognised.
      if (modifierScope != null) context.setScope(modifierScope);
      ExecutionContext defaults = new ExecutionContext();
      defaults.setScope(root.createExecutionScope());
      // An empty drop id becomes null, so MobCatalog.hasDrops only has to test for null and
      // "Empty".
      String dropList = value(root, "dropListId", context) instanceof String d && !d.isEmpty() ? d : null;
      Integer maxHealth = value(root, "maxHealth", context) instanceof Number h ? h.intValue() : null;
      List<String> equipment = new ArrayList<>();
      // Only variants are compared against root defaults; for a root, null is passed so every slot
      // item is kept.
      boolean isVariant = builder != root;
      for (String slot : List.of("hotbarItems", "offHandItems")) addEquipment(equipment, root, slot, context, isVariant ? defaults : null);
      // Armour is taken from the raw root field as a String array, without evaluation.
      if (readField(root, "armor") instanceof String[] armor) addItems(equipment, armor);
      return new RoleInfo(true, true, modelId, icon, nameKey, dropList, maxHealth, Collections.unmodifiableList(equipment));
    } catch (Exception | LinkageError ignored) {
      return UNRESOLVED;
    }
  }

  private static BuilderRole rootRole(Builder<?> builder) {
    Builder<?> cursor = builder;
    BuilderManager manager = NPCPlugin.get().getBuilderManager();
    // Each step follows the variant's reference index to the cached builder it derives from; the
    // loop stops at the first non-variant or after MAX_VARIANT_DEPTH steps.
    for (int depth = 0; depth < MAX_VARIANT_DEPTH && cursor instanceof BuilderRoleVariant variant;
         depth++) {
      cursor = manager.getCachedBuilder(variant.getReferenceIndex(), Role.class);
    }
    // A cursor still on a variant after the depth limit, or a failed cache lookup, gives null.
    return cursor instanceof BuilderRole role ? role : null;
  }

  private static void addEquipment(List<String> out, BuilderRole root, String slot, ExecutionContext context, ExecutionContext defaults)
      throws ReflectiveOperationException {
    if (!(value(root, slot, context) instanceof String[] items)) return;
    // For a variant, skip items of a non-static slot that equal the root's own default.
    if (defaults != null) {
      Object field = readField(root, slot);
      // The default is evaluated in the root's own execution scope, so a variant whose modifiers
      // leave the slot unchanged contributes nothing from it.
      if (field instanceof ValueHolder current && !current.isStatic() && Arrays.equals(items, (Object[]) value(root, slot, defaults))) return;
    }
    addItems(out, items);
  }

  private static void addItems(List<String> out, String[] items) {
    for (String item : items) {
      // Keeps first-seen order and drops null, empty and duplicate items across hotbar, off-hand
      // and armour.
      if (item != null && !item.isEmpty() && !out.contains(item)) out.add(item);
    }
  }

  private static Object value(BuilderRole role, String fieldName, ExecutionContext context) throws ReflectiveOperationException {
    Object holder = readField(role, fieldName);
    // The holder's get(ExecutionContext) is looked up on its runtime class; a missing field or
    // method throws, and load() then returns UNRESOLVED.
    return holder == null ? null : holder.getClass().getMethod("get", ExecutionContext.class).invoke(holder, context);
  }

  private static Object readField(BuilderRole role, String fieldName) throws ReflectiveOperationException {
    // Only fields declared on BuilderRole itself are found; access checks are lifted on every
    // call.
    Field field = BuilderRole.class.getDeclaredField(fieldName);
    field.setAccessible(true);
    return field.get(role);
  }

  private static String iconPath(String modelId) {
    ModelAsset model = modelId == null ? null : ModelAsset.getAssetMap().getAsset(modelId);
    String icon = model == null ? null : model.getIcon();
    // An icon path is kept only when the common asset registry actually has that file.
    return icon == null || icon.isEmpty() || !CommonAssetRegistry.hasCommonAsset(icon) ? null : icon;
  }

  // True when the icon file is not named after the model (case-insensitive).
  private static boolean isBorrowedIcon(String icon, String modelId) {
    // Example: "Icons/Wolf.png" for model "wolf" is not borrowed; "Icons/Bear.png" for model
    // "Wolf" is.
    return !icon.substring(icon.lastIndexOf('/') + 1).equalsIgnoreCase(modelId + ".png");
  }

  // Generated icons are only looked up for base-game roles, and only used when the asset exists.
  private static String memoryIcon(String roleId, String memoryName) {
    if (memoryName == null || memoryName.isEmpty() || !isBaseGame(roleId)) return null;
    String icon = "Icons/ModelsGenerated/" + memoryName + ".png";
    return CommonAssetRegistry.hasCommonAsset(icon) ? icon : null;
  }
}
