package unnamed;

/** Shared float expressions of the renderers. */
public final class EaseUtils {

    /** (c - a * b) * d: 1 - cover * 0.01 attenuation, and smoothstep as (3 - 2t) * t * t. */
    public static float attenuate(int a, float b, float c, float d) {
        return scaledDifference(a, b, c, d);
    }

    public static float scaledDifference(float a, float b, float c, float d) {
        return (c - a * b) * d;
    }

    /** (a * b + c) * d. */
    public static float scaleToRange(int a, float b, float c, float d) {
        return scaledSum(a, b, c, d);
    }

    public static float scaledSum(float a, float b, float c, float d) {
        return (a * b + c) * d;
    }

    public static float mixScale(float a, float b, float c, float d) {
        return scaledSum(a, b, c, d);
    }
}
