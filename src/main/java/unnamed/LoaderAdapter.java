/*
 * Only passes a Message to MessageWrapper and adds no behavior of its own.
 */
package unnamed;

public final class LoaderAdapter extends MessageWrapper
{
    public LoaderAdapter(Message message)
    {
        super(message);
    }
}
