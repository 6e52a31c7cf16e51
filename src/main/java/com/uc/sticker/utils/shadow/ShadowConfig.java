/*
 * Holds the shadow's colour, blur radius and offsets, and works out the space the shadow needs
 * around a view. The setters return this so calls can be chained.
 */
package com.uc.sticker.utils.shadow;

import java.io.Serializable;

public class ShadowConfig implements Serializable {

    private int color;
    private int radius;
    private int dx;
    private int dy;

    public int getPadding() {
        return getSpread() * 2;
    }

    public ShadowConfig setColor(int color) {
        this.color = color;
        return this;
    }

    public int getSpread() {
        // Example: radius 4, dx 2, dy 3 gives a spread of 7 and a padding of 14; any radius of 0
        // or less gives 0.
        return radius <= 0 ? 0 : Math.max(dx, dy) + radius;

    }

    public ShadowConfig setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public int getColor() {
        return color;
    }

    public int getRadius() {
        return radius;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

}
