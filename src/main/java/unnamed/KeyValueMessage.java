/*
 * Holds two strings, a name and a value, each starting empty. The static block builds one default
 * instance and registers it with n72.o. The method s picks its result by ordinal: the default
 * instance, a fresh instance, a builder, message info or the result of n72.m. Each setter records
 * a presence bit in bitField0_.
 */
package unnamed;

public final class KeyValueMessage extends n72 {

    private static final KeyValueMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private java.lang.String name_ = "";
    private java.lang.String value_ = "";

    static {
        KeyValueMessage keyValueMessage = new KeyValueMessage();
        DEFAULT_INSTANCE = keyValueMessage;
        n72.o(KeyValueMessage.class, keyValueMessage);
    }

    @Override
    public final Object s(int ordinal) {
        // Ordinal 1 maps to case 0 and returns byte 1; ordinal 2, and any ordinal outside 1 and 3
        // to 7, returns null.
        switch (ordinal - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new ProtoMessageInfo(DEFAULT_INSTANCE, "", new Object[] {"", "", ""});
            case 3:
                return new KeyValueMessage();
            case 4:
                return new SettingsMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                return n72.m(KeyValueMessage.class);
        }
        return null;
    }

    public final java.lang.String getName() {
        return name_;
    }

    public final java.lang.String getValue() {
        return value_;
    }

    public final void setName(java.lang.String str) {
        // Bit 1 records that the name was set; setValue uses bit 2.
        bitField0_ |= 1;
        name_ = str;
    }

    public final void setValue(java.lang.String str) {
        bitField0_ |= 2;
        value_ = str;
    }
}
