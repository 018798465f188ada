/*
 * Declares no members of its own; it only extends BaseMarker, so its implementers are BaseMarker
 * types too.
 */
package unnamed;

public interface Marker extends BaseMarker {}
