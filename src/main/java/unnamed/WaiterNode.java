package unnamed;

public final class WaiterNode {
	
	public static final WaiterNode SENTINEL = new WaiterNode(0);

	public volatile Thread waiter; // can be null
	public volatile WaiterNode next;

	/**
	 * Creates a node holding the current thread.
	 */
	public WaiterNode() {
		Thread currentThread = Thread.currentThread();
		FutureBase.helper.setThread(this, currentThread);
	}

	/**
	 * Creates a node without a thread.
	 */
	public WaiterNode(int marker) {}
}
