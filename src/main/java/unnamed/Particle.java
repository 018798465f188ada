package unnamed;

/**
 * One moving point of a particle field: a wind streak (WindRenderer) or a floating mote, leaf or
 * flake (ParticleRenderer). Positions are in the owner's world units.
 */
public final class Particle {
    public float posX, posY, posZ;
    public float renderX, renderY, renderZ;
    public float dirX, dirY, dirZ;
    public float headingX, headingY, headingZ;
    public float speed, speedFactor, depth, phase;
    public float brightness, alpha, alphaBase;
    public float scaleVar, sizeBase, sizeVar, sizeVar0;
    public float rollRate, renderRollRate;
    public boolean freshSpawn;
}
