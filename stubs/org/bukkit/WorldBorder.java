// Stand-in for Bukkit's WorldBorder: a timed resize takes effect at once.
package org.bukkit;

public class WorldBorder {
    /**
     * Size starts at 0, unlike a real world's border.
     */
    private double centerX, centerZ, size;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setSize(double size, long seconds) {
        setSize(size);
    }
}
