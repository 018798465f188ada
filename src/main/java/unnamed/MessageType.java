package unnamed;

public enum MessageType implements Numbered {
    UNKNOWN(0),
    DATA_MESSAGE(1),
    TOPIC(2),
    DISPLAY_NOTIFICATION(3);

    public final int a;

    MessageType(int a) {
        this.a = a;
    }

    @Override
    public final int getNumber() {
        return this.a;
    }
}
