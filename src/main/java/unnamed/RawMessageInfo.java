/*
 * Holds a default instance, an info string and an object array, and reads an integer of flags from
 * the leading chars of info. getSyntax maps two of those bits to 1, 2 or 3.
 */
package unnamed;

public final class RawMessageInfo {
    public final bo2 defaultInstance;
    public final String info;
    public final Object[] objects;
    public final int flags;

    public RawMessageInfo(bo2 defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
        char first = info.charAt(0);
        // info needs at least one char or charAt throws. A first char below 55296 is the whole
        // value, e.g. 'A' gives 65.
        if (first < 55296) {
            this.flags = first;
            return;
        }
        // Flags span several chars, 13 bits each, until a char below the surrogate range.
        int value = first & 8191;
        char next = info.charAt(1);
        int shift = 13;
        int index = 1;
        while (next >= 55296) {
            index++;
            value |= (next & 8191) << shift;
            shift += 13;
            next = info.charAt(index);
        }
        // The terminating char goes above every earlier 13-bit piece; with one continuation char
        // it starts at bit 13.
        this.flags = value | (next << shift);
    }

    public final int getSyntax() {
        if ((this.flags & 1) != 0) {
            return 1;
        }
        // Bit 1 wins over bit 4: flags 5 gives 1, flags 4 gives 3, flags 0 gives 2.
        return (this.flags & 4) == 4 ? 3 : 2;
    }
}
