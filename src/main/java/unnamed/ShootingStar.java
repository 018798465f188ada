package unnamed;

/**
 * One shooting-star slot of ShootingStarRenderer: a quadratic Bezier path from start to end
 * through control, travelled by a head at elapsed and a tail duration behind it.
 */
public final class ShootingStar {
    public boolean active;
    public float elapsed, speed, duration, width;
    public float red, green, blue, brightness;
    public float startX, startY, endX, endY, controlX, controlY;
}
