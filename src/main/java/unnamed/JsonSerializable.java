/*
 * Requires subclasses to supply a string tag and a JSONObject form.
 */
package unnamed;

import org.json.JSONObject;

public abstract class JsonSerializable extends AbstractPrimitive {

    public abstract String getTag();

    public abstract JSONObject toJson();
}
