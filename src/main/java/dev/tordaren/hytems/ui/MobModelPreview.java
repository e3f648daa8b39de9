/*
 * Puts a mob's 3D model into an open custom UI page by sending a spinning builder-tool prefab
 * preview packet to the player. show finds the mob's model asset and rewires the page's icon and
 * hover elements. It then schedules send, which builds the packet and writes it on the world
 * thread, but only if that same page is still open. packet() sizes and centres the model from
 * cached geometry, and it places two tiny marker copies to set the preview box. Control tracks
 * whether dragging has been enabled for one model element.
 */
package dev.tordaren.hytems.ui;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.Direction;
import com.hypixel.hytale.protocol.packets.buildertools.BuilderToolPrefabPreview;
import com.hypixel.hytale.protocol.packets.buildertools.ClipboardEntityChange;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.asset.type.model.config.ModelAsset;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.CustomUIPage;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.tordaren.hytems.HytemsPlugin;
import dev.tordaren.hytems.asset.MobCatalog;
import dev.tordaren.hytems.asset.NpcRoles;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * Shows a mob's model as a spinning builder-tool prefab preview.
 */
public final class MobModelPreview {

    /**
     * This is the delay in milliseconds between show returning and the preview packet being sent.
     */
    private static final long SEND_DELAY_MS = 150;
    private static final int SPIN_SPEED = 10;
    private static final int PREVIEW_SCALE = 100;
    private static final float MAX_HEIGHT = 3.7f;
    private static final float MAX_WIDTH = 5.0f;
    private static final float MARKER_SCALE = 0.001f;
    private static final float FACING_YAW = (float) Math.PI;
    /**
     * Geometry is cached per model path. An empty Optional records a failed load, so that model is
     * not reloaded until invalidate is called.
     */
    private static final Map<String, Optional<ModelGeometry>> GEOMETRY = new ConcurrentHashMap<>();

    private MobModelPreview() {}

    /** Clears the player's prefab preview. */
    public static void clear(@Nonnull PlayerRef playerRef) {
        try {
            // An empty preview packet replaces whatever preview the client is showing. Write
            // failures and class-linkage errors are ignored.
            playerRef.getPacketHandler().write(new BuilderToolPrefabPreview());
        } catch (Exception | LinkageError ignored) {
        }
    }

    /** Forgets cached model geometry. */
    public static void invalidate() {
        GEOMETRY.clear();
    }

    /** Enables dragging and zooming on the model once the pointer first enters it. */
    public static final class Control {
        private final String selector;
        /**
         * This starts false and flips once, so a Control instance holds state for the lifetime of
         * one page's model element.
         */
        private boolean draggable;

        public Control(@Nonnull String selector) {
            this.selector = selector;
        }

        /** Binds {@code Action: modelEnter} on the model's hover element. */
        public void bind(@Nonnull UIEventBuilder events) {
            events.addEventBinding(CustomUIEventBindingType.MouseEntered, selector + "Hover",
                    EventData.of("Action", "modelEnter"), false);
        }

        /**
         * @return {@code true} when the action belonged to this control; only the first
         *         hover sends an update
         */
        public boolean handle(String action, @Nonnull Consumer<UICommandBuilder> update) {
            if (!"modelEnter".equals(action)) return false;
            // Later hovers still report the action as handled, but send nothing.
            if (draggable) return true;

            draggable = true;
            UICommandBuilder cmd = new UICommandBuilder();
            // These properties target the #MobModel element inside the hover container, which show
            // fills with the MOB_MODEL template.
            for (String property : new String[] {"AllowDragYaw", "AllowDragPitch", "AllowZoom"}) {
                cmd.set(selector + "Hover #MobModel." + property, true);
            }
            update.accept(cmd);
            return true;
        }
    }

    /** Attaches a model preview to the open page, hides the icon and sends the preview packet. */
    public static void show(@Nonnull UICommandBuilder cmd, @Nonnull String selector,
                            @Nonnull CustomUIPage page, @Nonnull PlayerRef playerRef,
                            @Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                            @Nonnull String mobId) {
        try {
            ModelAsset asset = modelAsset(mobId);
            // When no model asset is found, the page is left unchanged and the icon stays visible.
            if (asset == null) return;

            send(asset, page, playerRef, ref, store);
            cmd.append(selector + "Hover", HytemsUiTemplates.MOB_MODEL);
            // The base element and its icon are hidden and the hover container is shown in their
            // place. The packet itself arrives later, through send.
            cmd.set(selector + ".Visible", false);
            cmd.set(selector + "Icon.Visible", false);
            cmd.set(selector + "Hover.Visible", true);
        } catch (Exception | LinkageError e) {
            // LinkageError is caught too, so a missing protocol class only loses the preview and
            // does not break the page.
            System.err.println("[Hytems] No model preview for " + mobId + ": " + e);
        }
    }

    /**
     * Sends the preview packet after a short delay, only if the same page is still open.
     */
    private static void send(@Nonnull ModelAsset asset, @Nonnull CustomUIPage page,
                             @Nonnull PlayerRef playerRef, @Nonnull Ref<EntityStore> ref,
                             @Nonnull Store<EntityStore> store) {
        // The world is captured now, so the delayed task can get back onto its thread.
        World world = store.getExternalData().getWorld();
        // The packet is built on the task thread after the delay, and only the page check and the
        // write are moved onto the world thread.
        HytemsPlugin.get().getTaskRegistry().schedule(() -> {
            BuilderToolPrefabPreview packet = packet(asset);
            // The page-state lookup runs on the world thread.
            world.execute(() -> {
                // A closed page, a different page or an invalid player reference drops the packet
                // silently. The page is compared by identity.
                if (isOpen(page, ref, store)) playerRef.getPacketHandler().write(packet);
            });
        }, SEND_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static boolean isOpen(@Nonnull CustomUIPage page, @Nonnull Ref<EntityStore> ref,
                                  @Nonnull Store<EntityStore> store) {
        if (!ref.isValid()) return false;
        Player player = store.getComponent(ref, Player.getComponentType());
        return player != null && player.getPageManager().getCustomPage() == page;
    }

    /** The first model asset found among the mob's catalog members. */
    static ModelAsset modelAsset(String mobId) {
        for (String member : MobCatalog.members(mobId)) {
            String modelId = NpcRoles.get(member).modelId();
            ModelAsset asset = modelId == null
                    ? null
                    : ModelAsset.getAssetMap().getAsset(modelId);
            if (asset != null) return asset;
        }
        return null;
    }

    static BuilderToolPrefabPreview packet(ModelAsset asset) {
        // Without a model path, or when the geometry fails to load, the defaults of scale 1,
        // centreY 1 and centreZ 0 are used.
        ModelGeometry geometry = asset.getModel() == null
                ? null
                : GEOMETRY.computeIfAbsent(asset.getModel(),
                        path -> Optional.ofNullable(ModelGeometry.load(path))).orElse(null);
        float scale = 1f;
        float centerY = 1f;
        float centerZ = 0f;
        if (geometry != null) {
            // The model is fitted to both the height limit and the diagonal limit, with 0.01 as a
            // floor to avoid dividing by zero. For example, height 2 and diagonal 10 give
            // min(1.85, 0.5), which is 0.5.
            scale = Math.min(MAX_HEIGHT / Math.max(0.01f, geometry.height()),
                    MAX_WIDTH / Math.max(0.01f, geometry.diagonal()));
            centerY = (geometry.min().y + geometry.max().y) / 2f * scale;
            centerZ = (geometry.min().z + geometry.max().z) / 2f * scale;
        }

        // Offset of the model's centre once it is turned to the facing yaw.
        float previewCenterX = -(float) Math.sin(FACING_YAW) * centerZ;
        // With a yaw of π, sin is about 0 and cos is -1, so previewCenterX is about 0 and
        // previewCenterZ equals centerZ.
        float previewCenterZ = -(float) Math.cos(FACING_YAW) * centerZ;
        // These are the box extents along X, Y and Z in that order, each the smallest that keeps
        // the shifted centre inside the box.
        int spanX = spanFor(previewCenterX);
        int spanY = spanFor(centerY);
        int spanZ = spanFor(previewCenterZ);
        // Each coordinate puts the model's centre at the box midpoint (span + 1) / 2. With centreY
        // 1, the span is 1 and the y offset is 0.
        ClipboardEntityChange preview = entity(asset, scale,
                (spanX + 1) / 2f - previewCenterX,
                (spanY + 1) / 2f - centerY,
                (spanZ + 1) / 2f - previewCenterZ);

        BuilderToolPrefabPreview packet = new BuilderToolPrefabPreview();
        // Two tiny marker copies sit at the origin and the far corner of the preview box.
        packet.entityChanges = new ClipboardEntityChange[] {
                preview,
                entity(asset, MARKER_SCALE, 0, 0, 0),
                entity(asset, MARKER_SCALE, spanX, spanY, spanZ)
        };
        // The spin speed and preview scale are fixed for every mob. Only the entity placement
        // varies.
        packet.spinSpeed = SPIN_SPEED;
        packet.previewScale = PREVIEW_SCALE;
        return packet;
    }

    /** Smallest span that keeps a centred value between both endpoints of its axis. */
    private static int spanFor(float center) {
        // The span starts at 1. For example, a centre of 2.5 fails for spans 1 to 3 and passes at
        // span 4 with an offset of 0, and a centre of -1 settles at span 3.
        int span = 1;
        while ((span + 1) / 2f - center < 0 || (span + 1) / 2f - center > span) span++;
        return span;
    }

    private static ClipboardEntityChange entity(ModelAsset asset, float scale,
                                                float x, float y, float z) {
        ClipboardEntityChange entity = new ClipboardEntityChange();
        entity.x = x;
        entity.y = y;
        entity.z = z;
        // Every copy, including the markers, is a static scaled model that faces FACING_YAW with
        // zero pitch and roll.
        entity.model = Model.createStaticScaledModel(asset, scale).toPacket();
        entity.bodyOrientation = new Direction(FACING_YAW, 0f, 0f);
        entity.lookOrientation = new Direction(FACING_YAW, 0f, 0f);
        return entity;
    }

}
