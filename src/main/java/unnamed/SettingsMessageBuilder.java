/*
 * Builder that passes the given message unchanged to BaseMessageBuilder.
 */
package unnamed;

public final class SettingsMessageBuilder extends BaseMessageBuilder{
    public SettingsMessageBuilder(BaseMessage message) {
        super(message);
    }
}
