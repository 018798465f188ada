/*
 * Adapts an EventService to the ServiceStub contract by passing each overridden call straight to
 * the wrapped delegate, with the same arguments, and returning the delegate's result unchanged.
 * The forwarder keeps no state besides the final delegate reference. Ordering, threading,
 * validation and null handling are therefore whatever the delegate does, and nothing is cached or
 * buffered between calls.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public final class EventServiceForwarder extends ServiceStub {
    /**
     * Set once in the constructor and read by every method, so a null delegate makes each
     * forwarded call throw NullPointerException.
     */
    public final EventService delegate;

    public EventServiceForwarder(EventService delegate) {
        this.delegate = delegate;
    }


    @Override
    public final void logEvent(String tag, String event, Bundle arguments) {
        delegate.logEvent(tag, event, arguments);
    }

    @Override
    public final void queueEvent(String tag, String event, Bundle arguments) {
        delegate.queueEvent(tag, event, arguments);
    }

    @Override
    public final List listProperties(String tag, String event) {
        return delegate.listProperties(tag, event);
    }

    @Override
    public final void setDefaultParams(Bundle arguments) {
        delegate.setDefaultParams(arguments);
    }

    @Override
    public final int maxPropertyCount(String tag) {
        return delegate.maxPropertyCount(tag);
    }

    @Override
    public final void removeProperty(String event) {
        delegate.removeProperty(event);
    }

    @Override
    public final Map fetchProperties(String tag, String event, boolean userData) {
        // The userData flag is passed through as given; the raw Map comes back exactly as the
        // delegate built it.
        return delegate.fetchProperties(tag, event, userData);
    }

    @Override
    public final void deleteEntries(String event) {
        delegate.deleteEntries(event);
    }

    @Override
    public final String getSessionId() {
        // The session id, origin, screen values and last event time are read live from the
        // delegate on each call, never stored here.
        return delegate.getSessionId();
    }

    @Override
    public final String getOriginName() {
        return delegate.getOriginName();
    }

    @Override
    public final String getScreenName() {
        return delegate.getScreenName();
    }

    @Override
    public final String getScreenClass() {
        return delegate.getScreenClass();
    }


    @Override
    public final long getLastEventTime() {
        return delegate.getLastEventTime();
    }
}
