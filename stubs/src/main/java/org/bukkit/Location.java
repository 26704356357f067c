// Stand-in for the Bukkit API: a position and view direction in a world.
package org.bukkit;

/**
 * Its toString gives the world name and six numbers separated by spaces, unlike Bukkit's
 * "Location{world=...}" form.
 */
public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Location(final World world, final double x, final double y, final double z, final float yaw, final float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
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

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z + " " + yaw + " " + pitch;
    }
}
