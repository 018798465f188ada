package unnamed;

/**
 * The scene's wind as SceneManager sets it from live weather or the wind settings: direction in
 * compass degrees the wind comes from (the viewer faces north), strength 0..1.
 */
public final class WindState {
    public float direction;
    public float strength = 0.5F;

    /** Screen-horizontal part of the wind, -strength (to the left) .. strength (to the right). */
    public final float dirX() {
        return -(float) Math.sin(Math.toRadians(direction)) * strength;
    }
}
