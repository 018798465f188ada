/*
 * Value key built from a typeface, a family name and a weight. equals compares all three, using
 * Objects.equals so a null part matches only null, and hashCode hashes the same three values, so
 * equal keys always get equal hashes, as hash maps require.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.Objects;

public final class TypefaceCacheKey {
   public final Typeface typeface;
   public final String familyName;
   public final int weight;

   public TypefaceCacheKey(Typeface typeface, String familyName, int weight) {
      this.typeface = typeface;
      this.familyName = familyName;
      this.weight = weight;
   }

   @Override
   public final boolean equals(Object obj) {
      boolean result;
      if (!(obj instanceof TypefaceCacheKey)) {
         result = false;
      } else {
         TypefaceCacheKey other = (TypefaceCacheKey)obj;
         // The int weight is compared first, so keys with different weights skip the object
         // comparisons.
         result = this.weight == other.weight
            && Objects.equals(this.typeface, other.typeface)
            && Objects.equals(this.familyName, other.familyName);
      }

      return result;
   }

   @Override
   public final int hashCode() {
      Object[] values = new Object[3];
      Integer boxedWeight = this.weight;
      values[0] = this.typeface;
      values[1] = this.familyName;
      values[2] = boxedWeight;
      return Objects.hash(values);
   }
}
