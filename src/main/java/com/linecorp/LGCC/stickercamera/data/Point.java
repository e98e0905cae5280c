/*
 * An immutable pair of double coordinates, returned for example as a sticker's mapped centre.
 */
package com.linecorp.LGCC.stickercamera.data;

public class Point {
    private double x;
    private double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
