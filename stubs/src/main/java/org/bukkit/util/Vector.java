// Stand-in for the Paper API's Vector.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }

    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }

    public Vector normalize() {
        double length = Math.sqrt(dot(this));
        x /= length; y /= length; z /= length;
        return this;
    }
}
