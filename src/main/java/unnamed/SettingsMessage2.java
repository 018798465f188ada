/*
 * Protobuf-style message whose shared default instance is registered in a static block; its
 * dispatcher supplies schema info, instances, builders and a parser, and its getters map stored
 * numbers through PurchaseFlags.
 */
package unnamed;

public final class SettingsMessage2 extends BaseMessage {
    private static final SettingsMessage2 DEFAULT_INSTANCE = new SettingsMessage2();
    private int bitField0;
    private int columns;
    private int rows;

    static {
        BaseMessage.registerDefault(SettingsMessage2.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dispatchMessageOp(int i) {
        // Cases are offset by one, so op 3 gives the schema info and op 7 the parser; any other op
        // returns null.
        switch (i-1) {
            case 2:
                FieldVerifier verifier = FieldVerifier.DEFAULT;
                return new ProtoMessageInfo(DEFAULT_INSTANCE,"", new Object[]{"","", verifier, "", verifier});
            case 3:
                return new SettingsMessage2();
            case 4:
                return new InstanceBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return BaseMessage.newParser(SettingsMessage2.class);
            default:
                return null;
        }
    }

    public final int getFirstDimension() {
        int value = PurchaseFlags.fromNumber(this.columns);
        // A mapped value of 0 is reported as 1, so callers never see zero; getSecondDimension does
        // the same for rows.
        return value == 0 ? 1 : value;
    }

    public final int getSecondDimension() {
        int value = PurchaseFlags.fromNumber(this.rows);
        return value == 0 ? 1 : value;
    }
}
