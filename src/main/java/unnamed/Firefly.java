package unnamed;

/**
 * One firefly of FireflyRenderer: a drifting, wobbling light that glows, flickers and lives for
 * lifespan seconds.
 */
public final class Firefly {
    public float scrollPosition, size, brightness, depth;
    public float driftX, driftY, amplitudeX, amplitudeY;
    public float speedScale, amplitudeScale, frequencyScale;
    public float phaseX, phaseY, frequencyX, frequencyY;
    public float wobbleSpeedX, wobbleSpeedY, wobbleRangeX, wobbleRangeY;
    public float glowPhase, glowSpeed, glowDepth, maxAlpha;
    public float flickerAmount, flickerPhase;
    public float lifespan, age;
}
