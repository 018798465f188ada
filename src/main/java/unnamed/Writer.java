/*
 * Writes into a FieldOutput under a given field number.
 */
package unnamed;

import java.io.IOException;

public interface Writer {
    void write(FieldOutput output, int fieldNumber) throws IOException;
}
