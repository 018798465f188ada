/*
 * IOException with a message and an optional cause, plus a public recoverable flag that starts
 * false.
 */
package unnamed;

import java.io.IOException;

public class ConfigIOException extends IOException
{
    public boolean recoverable;

    public ConfigIOException(String message)
    {
        super(message);
    }
    
    public ConfigIOException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
