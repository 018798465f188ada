/*
 * Pairs a Session with an index; the session passes through PrefsUtils.checkNotNull before it is
 * stored.
 */
package unnamed;

public final class Handle {
    public final Session session;

    public final int   index;

    public Handle(Session session, int index){

        PrefsUtils.checkNotNull(session);
        this.session = session;
        this.index = index;
    }
    
}
