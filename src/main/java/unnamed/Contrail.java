package unnamed;

/**
 * One aircraft trail of ContrailRenderer. state FLYING: the head crosses the sky while progress
 * runs 0..1; FADING: the trail spreads and fades while progress runs 0..1; IDLE: the slot is free.
 */
public final class Contrail {
    public static final int FLYING = 0, IDLE = 1, FADING = 2;
    public int state = IDLE;
    public float progress;
    public float startX, startY, endX, endY;
    public float speed, width, fadeTime;
}
