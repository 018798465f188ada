/*
 * Binary function base that passes zero and null for every DefaultBase constructor argument.
 */
package unnamed;

public abstract class AbstractDefaultBase extends DefaultBase implements BinaryFunction {
    protected AbstractDefaultBase() {
        super(0, null, null, null, 0);
    }
}
