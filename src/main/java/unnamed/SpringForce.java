package unnamed;

/**
 * Spring model that computes the position and velocity of an object pulled towards a final
 * position.
 *
 * <p>The damping ratio and stiffness are read once, on the first update.
 */
public final class SpringForce {

  // Natural angular frequency of the system in radians per second
  public double naturalFrequency = Math.sqrt(1500.0);

  // Damping coefficient of the spring system. Specifies ratio of actual damping coefficient to a
  // critical type of damping in the mass-spring system.
  public double dampingRatio = 0.5;

  // Damped frequency of the system in radians per second
  public double dampedFrequency;

  // Intermediate constants in solution equation to combine exponential and sinusoidal expression
  // into one.
  public double gammaPlus;
  /**
   * Only set when dampingRatio is above 1, because it depends on the square root of dampingRatio
   * squared minus 1.
   */
  public double gammaMinus;

  public double decay;
  public double decayVelocity;

  // Flag indicating whether the spring state has been initialized
  public boolean initialized = false;

  // The position that the spring approaches
  public double finalPosition;

  // Reusable output state
  public final SpringState output = new SpringState(0);

  /** Constructs a spring without a final position; it must be set before the first update. */
  public SpringForce() {
    // Double.MAX_VALUE marks an unset final position, and update returns null while it is still
    // unset.
    finalPosition = Double.MAX_VALUE;
  }

  /**
   * Constructs an instance of spring with final position.
   *
   * @param finalPosition Final position that the object that's under the spring force approaches
   */
  public SpringForce(float finalPosition) {
    this.finalPosition = finalPosition;
  }

  /**
   * Updates the position and velocity values based on the elapsed time. It returns a {@link
   * SpringState} holding the position and velocity.
   *
   * @param lastPosition Position of the object at the previous frame
   * @param lastVelocity Velocity of the object at the previous frame
   * @param timeElapsed Amount of time elapsed, in milliseconds
   * @return State of the {@link SpringForce} at the current frame
   */
  public SpringState update(
      double lastPosition, double lastVelocity, long timeElapsed) {
    // The frequencies are derived only once. Changing dampingRatio or naturalFrequency afterwards
    // leaves gammaPlus, gammaMinus and dampedFrequency stale.
    if (!initialized) {
      if (finalPosition == Double.MAX_VALUE) {
        Log2.report(
            "Error: Final position of the spring must be set before the animation starts");
        return null;
      }
      if (dampingRatio > 1) { // over damping
        gammaPlus =
            -dampingRatio * naturalFrequency
                + naturalFrequency * Math.sqrt(dampingRatio * dampingRatio - 1);
        gammaMinus =
            -dampingRatio * naturalFrequency
                - naturalFrequency * Math.sqrt(dampingRatio * dampingRatio - 1);
      } else if (dampingRatio >= 0 && dampingRatio < 1) { // under damping
        // With the defaults: sqrt(1500) is about 38.73, and multiplying by sqrt(1 - 0.25) gives
        // about 33.54 rad/s.
        dampedFrequency = naturalFrequency * Math.sqrt(1 - dampingRatio * dampingRatio);
      }
      initialized = true;
    }

    // For example, 16 ms becomes 0.016 s.
    double deltaT = timeElapsed / 1000d; // convert millisecond to second

    // The solutions work on the offset from finalPosition, which is added back at the end.
    double displacement = lastPosition - finalPosition;
    double pos;
    double vel;
    if (dampingRatio > 1) { // overdamping
      // x(t) = A·e^(γ−t) + B·e^(γ+t), where A + B equals the displacement and A·γ− + B·γ+ equals
      // lastVelocity.
      double coeffA =
          displacement - (gammaMinus * displacement - lastVelocity) / (gammaMinus - gammaPlus);
      double coeffB = (gammaMinus * displacement - lastVelocity) / (gammaMinus - gammaPlus);
      pos =
          coeffA * Math.pow(Math.E, gammaMinus * deltaT)
              + coeffB * Math.pow(Math.E, gammaPlus * deltaT);
      vel =
          coeffA * gammaMinus * Math.pow(Math.E, gammaMinus * deltaT)
              + coeffB * gammaPlus * Math.pow(Math.E, gammaPlus * deltaT);
    } else if (dampingRatio == 1) { // critical damping
      double coeffA = displacement;
      // x(t) = (A + Bt)·e^(−ωt). Choosing B this way makes the velocity at t = 0 equal
      // lastVelocity.
      double coeffB = lastVelocity + displacement * naturalFrequency;
      pos = (coeffA + coeffB * deltaT) * Math.pow(Math.E, -naturalFrequency * deltaT);
      vel =
          Math.pow(Math.E, -naturalFrequency * deltaT) * coeffB
              - naturalFrequency
                  * Math.pow(Math.E, -naturalFrequency * deltaT)
                  * (coeffA + coeffB * deltaT);
    } else { // underdamping
      double dampedFreq = dampedFrequency;
      double coeffA = displacement;
      // x(t) = e^(−ζωt)(A·cos ωd·t + B·sin ωd·t). B is chosen so the starting velocity matches
      // lastVelocity.
      double coeffB =
          (1 / dampedFreq) * (dampingRatio * naturalFrequency * displacement + lastVelocity);
      pos =
          Math.pow(Math.E, -dampingRatio * naturalFrequency * deltaT)
              * (coeffA * Math.cos(dampedFreq * deltaT) + coeffB * Math.sin(dampedFreq * deltaT));
      vel =
          -naturalFrequency * pos * dampingRatio
              + Math.pow(Math.E, -dampingRatio * naturalFrequency * deltaT)
                  * (-dampedFreq * coeffA * Math.sin(dampedFreq * deltaT)
                      + dampedFreq * coeffB * Math.cos(dampedFreq * deltaT));
    }
    // The result is narrowed to float. The same output object is returned on every call, so
    // callers must copy its values before the next update.
    output.value = (float) (pos + finalPosition);
    output.velocity = (float) vel;
    return output;
  }
}
