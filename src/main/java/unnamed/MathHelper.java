package unnamed;

public final class MathHelper {

    /** (a - b) * c + d: interpolate(max, min, t, min). */
    public static float interpolate(float a, float b, float c, float d) {
        return MathUtils.lerp(a, b, c, d);
    }
}
