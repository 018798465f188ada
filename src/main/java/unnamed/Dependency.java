/*
 * Pairs a CountDownLatch with an optional subscriber and compares instances by both. Because
 * subscriber is a public mutable field, changing it after an instance is placed in a hash-based
 * collection changes its hash code.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class Dependency {
    public final CountDownLatch latch;
    public vs subscriber;

    public Dependency(CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
        // The subscriber starts out null and can only be set later through the public field.
        this.subscriber = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Dependency) {
                Dependency dependency = (Dependency) obj;
                // Instances are equal when their latches are equal and their subscribers match
                // under WeatherCodes.equal.
                if (this.latch.equals(dependency.latch) && WeatherCodes.equal(this.subscriber, dependency.subscriber)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int subscriberHash;
        // The hash is 31 times the latch hash plus the subscriber hash, with 0 for a null
        // subscriber. For example, a latch hash of 2 with no subscriber gives 62.
        int hashCode = this.latch.hashCode() * 31;
        vs subscriber = this.subscriber;
        if (subscriber == null) {
            subscriberHash = 0;
        } else {
            subscriberHash = subscriber.hashCode();
        }
        return hashCode + subscriberHash;
    }


    @Override
    public final String toString() {
        return "Dependency(latch=" + this.latch + ", subscriber=" + this.subscriber + ")";
    }
}
