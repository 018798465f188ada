package unnamed;

public final class Interpolation {

    /** (a * b + c) * d: rises with a, e.g. the moon's alpha through the evening. */
    public static float blend(float a, float b, float c, float d) {
        return EaseUtils.scaledSum(a, b, c, d);
    }

    /** (c - a * b) * d: falls with a, e.g. the moon's alpha through the morning. */
    public static float blendInverse(float a, float b, float c, float d) {
        return EaseUtils.scaledDifference(a, b, c, d);
    }
}
