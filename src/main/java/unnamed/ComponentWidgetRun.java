/*
 * Passes the given GeneratedMessageLite to the ComponentCore constructor and adds nothing else.
 */
package unnamed;

public final class ComponentWidgetRun extends ComponentCore {
    public ComponentWidgetRun(GeneratedMessageLite generatedMessageLite) {
        super(generatedMessageLite);
    }
}
