/*
 * Message type with name and value strings and a bit field. Its static initializer passes the
 * class and a single shared default instance to o.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessageLite {
    private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
    private int bitField;
    private String name = "";
    private String value = "";

    static {
        o(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object s(int i) {
        // Dispatches on i - 1: i 1 gives the byte 1, 3 a b92 built on the default instance, 4 a
        // new empty message, 5 an InstanceBuilder, 6 the default instance, 7 the result of m; i 2
        // or anything else gives null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new b92(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new ProtoMessage();
            case 4:
                return new InstanceBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return m(ProtoMessage.class);
            default:
                return null;
        }
    }
}
