/*
 * Fills the inherited platform insets builder, converting each type constant and insets value to
 * their platform forms first.
 */
package unnamed;

public class InsetsCallback extends InsetsBuilderBase {

    public InsetsCallback(InsetsSnapshot insets) {
        super(insets);
    }

    public InsetsCallback() {}

    @Override
    public void setInsetsOfType(int type, InsetsCompat insets) {

        platformBuilder.setInsets(InsetsTypes.toPlatformType(type), insets.toPlatform());

    }
}
