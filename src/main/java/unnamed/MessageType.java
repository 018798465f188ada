/*
 * Four message kinds, each exposing a fixed integer through getNumber, from 0 for UNKNOWN to 3.
 */
package unnamed;

public enum MessageType implements Numbered {
    UNKNOWN(0),
    DATA_MESSAGE(1),
    TOPIC(2),
    DISPLAY_NOTIFICATION(3);

    public final int number;

    MessageType(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }
}
