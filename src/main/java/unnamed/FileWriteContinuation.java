/*
 * Holds the state of a suspended owner.writeToFile call, keeping the stream, length, result and
 * label between resumptions.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;

public final class FileWriteContinuation extends BaseContinuation {
    public final ContinuationOwner owner;
    public FileOutputStream outputStream;
    public long length;
    public Object result;
    public int label;

    public FileWriteContinuation(ContinuationOwner continuationOwner, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.owner = continuationOwner;
    }

    @Override
    public final Object invokeSuspend(Object param) throws IOException {
        this.result = param;
        // flag the call as a resumption
        this.label |= 0x80000000;
        // The owner receives this object itself, so it can read the saved fields and continue.
        return this.owner.writeToFile(null, this);
    }
}
