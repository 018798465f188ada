package unnamed;

import java.util.Objects;

/** {@link Parameters} for X-AES-GCM. */
public final class XAesGcmParameters extends Parameters {
  /** The variant of the XAesGcm Parameters. */
  public final ConsumeParams variant;
  /** The size of the salt in bytes. Must be between 8 and 12 bytes. */
  public final int saltSizeBytes;

  /**
   * Does not check the salt size; only create enforces the 8 to 12 byte range.
   */
  public XAesGcmParameters(ConsumeParams variant, int saltSizeBytes) {
    this.variant = variant;
    this.saltSizeBytes = saltSizeBytes;
  }

  /**
   * Both bounds are inclusive, so 8 and 12 pass while 7 and 13 reach Preconditions.fail.
   */
  public static XAesGcmParameters create(ConsumeParams variant, int saltSizeBytes) {
    if (saltSizeBytes < 8 || saltSizeBytes > 12) {
      Preconditions.fail("Salt size must be between 8 and 12 bytes");
      return null;
    }
    return new XAesGcmParameters(variant, saltSizeBytes);
  }

  /** Returns whether the variant is anything other than {@code ConsumeParams.w}. */
  @Override
  public final boolean hasIdRequirement() {
    return (variant != ConsumeParams.w);
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof XAesGcmParameters)) {
      return false;
    }
    XAesGcmParameters that = (XAesGcmParameters) o;
    return (that.variant == this.variant) && (that.saltSizeBytes == this.saltSizeBytes);
  }

  @Override
  public final int hashCode() {
    // Hashes the same two fields that equals compares, so equal parameters always share a hash
    // code.
    return Objects.hash(XAesGcmParameters.class, variant, saltSizeBytes);
  }

  @Override
  public final String toString() {
    return "X-AES-GCM Parameters (variant: "
        + variant.b
        + "salt_size_bytes: "
        + saltSizeBytes
        + ')';
  }
}
