package unnamed;

public final class Smoothing {

    /** (a - b) * c + d: smooth(target, current, rate, current). */
    public static float smooth(float a, float b, float c, float d) {
        return MathUtils.lerp(a, b, c, d);
    }
}
