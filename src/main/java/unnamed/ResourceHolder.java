/*
 * Bundles lazy holders, a key store and a config as public fields; close() resolves
 * statementHolder and closes its value as a SqlConnection.
 */
package unnamed;

import java.io.Closeable;

public final class ResourceHolder implements Closeable {
    public LazyHolder connectionHolder;
    public kh2 keyStore;
    public LazyHolder readerHolder;
    public AppConfig config;
    public LazyHolder statementHolder;
    public LazyHolder writerHolder;

    @Override
    public final void close() {
        ((SqlConnection) statementHolder.get()).close();
    }
}
