package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;

/**
 * Stand-in for Minecraft's server player: an offline-mode UUID from the name, position, rotation,
 * level, a 36-slot inventory, effects, operator permission and tick count. Chat it receives is kept
 * and printed as "[NAME] text".
 */
public class ServerPlayer extends LivingEntity {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public int tickCount;
    public final List<String> chat = new ArrayList<>();
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean operator;

    public ServerPlayer(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.level = server.overworld();
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * Returns the body yaw; Minecraft tracks the head rotation separately.
     */
    public float getYHeadRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /**
     * Sets level, position and rotation directly, ignores relatives and resetCamera, and always
     * returns true; Minecraft's version honours the relative flags.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
        System.out.println("[" + name + "] " + message.getString());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any instance of the same effect outright; Minecraft may merge duration and
        // amplifier with the existing one instead.
        effects.put(effect.getEffect().value(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public void setOperator(boolean operator) {
        this.operator = operator;
    }

    public PermissionSet permissions() {
        // Operators get level 4, others 0; Minecraft takes the level from the server's operator
        // list.
        return permission -> (operator ? 4 : 0) >= permission.level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    /** Closes whatever screen the player's client has open, as the game's container-close packet does. */
    public void closeContainer() {
        if (connection != null && connection.client != null) {
            connection.client.execute(() -> connection.client.gui.setScreen(null));
        }
    }
}
