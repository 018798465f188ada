/*
 * Extends Configurator without adding any members, so it declares exactly what Configurator does.
 */
package unnamed;

public interface ExtendedCallback extends Configurator {
}
