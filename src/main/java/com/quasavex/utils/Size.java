package com.quasavex.utils;

/**
 * A width and a height in pixels; two sizes are equal when both match.
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof Size)) return false;
        Size other = (Size) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Equal sizes give equal hashes, as equals requires. For example, 640x480 gives 31 * 640 +
        // 480 = 20320.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
