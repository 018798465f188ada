package unnamed;

import java.util.Random;

/** Scene maths: (a - b) * c + d steps and uniform random values. */
public final class MathUtils {

    /** (a - b) * c + d: lerp(to, from, t, from) moves from toward to by t. */
    public static float lerp(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    public static float interpolate(float a, float b, float c, float d) {
        return lerp(a, b, c, d);
    }

    /** One smoothing step: smoothDamp(target, current, rate, current). */
    public static float smoothDamp(float a, float b, float c, float d) {
        return lerp(a, b, c, d);
    }

    /** Quadratic Bezier tangent: hermite(end, control, 2t, 2u(control - start)). */
    public static float hermite(float a, float b, float c, float d) {
        return lerp(a, b, c, d);
    }

    /** A uniform value in [min, min + span). */
    public static float randomRange(Random random, float span, float min) {
        return random.nextFloat() * span + min;
    }

    public static float randomFloat(Random random, float span, float min) {
        return randomRange(random, span, min);
    }

    public static float randomBetween(Random random, float span, float min) {
        return randomRange(random, span, min);
    }

    public static float nextInRange(Random random, float span, float min) {
        return randomRange(random, span, min);
    }
}
