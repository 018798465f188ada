/*
 * CatchingTask variant whose fallback applies a FallbackFunction to the caught Throwable, and
 * whose setResult completes the task with the given value.
 */
package unnamed;

public final class ThrowableTransform extends CatchingTask
{

	public ThrowableTransform(PendingResult instance, Class clazz, Object mutableValue)
	{
		super(instance, clazz, mutableValue);
	}

	@Override
	public final Object	doFallback(Object function, Throwable t)
	{
		return ((FallbackFunction)function).apply(t);
	}

	@Override
	public final void	setResult(Object newInstance)
	{
		this.complete(newInstance);
	}

    
    
    
}
