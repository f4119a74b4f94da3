// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final Component name;
    protected UUID uuid;
    private double x;
    private double y;
    private double z;
    private Entity vehicle;
    private boolean invisible;
    public int tickCount;

    public Entity(Component name) {
        this.name = name;
        // Name and id give a fixed UUID here, where the real Entity draws a random one.
        this.uuid = UUID.nameUUIDFromBytes((name.getString() + "#" + id).getBytes(StandardCharsets.UTF_8));
    }

    public int getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public UUID getUUID() {
        return uuid;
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

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * 0.6 wide and 1.8 high, standing at the entity's position.
     */
    public AABB getBoundingBox() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Always succeeds here; the real method can refuse, returning false, and also adds this entity
     * to the vehicle's passengers.
     */
    public boolean startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    public enum RemovalReason {
        KILLED
    }
}
