/*
 * Builds one component from a DependencyContainer, choosing the recipe by type. Type 0 constructs
 * a ContextComponent from container lookups, type 1 hands off to FirebaseMessagingRegistrar, and
 * any other value goes to RemoteConfigRegistrar; both registrars are given the stored Token.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.concurrent.Executor;

public final class ComponentFactory implements InstanceFactory 
{
    public final int type;
    public final Token factory;

    public ComponentFactory(Token factory, int type)
    {
        this.type = type;
        this.factory = factory;
    }

    @Override
    public final Object   create(DependencyContainer container) {

        // The Executor is looked up with the stored Token as qualifier, so the container must hold
        // one registered under it.
        if (this.type == 0)
            return new ContextComponent((Context) container.get(Context.class),
                    ((ComponentContainer) container.get(ComponentContainer.class)).getKey(),
                    container.setOf(Token.of(CoroutineKeys.class)),
                    container.getProvider(ComponentSource.class),
                    (Executor)container.getQualified(factory));
        if (this.type == 1)
            return FirebaseMessagingRegistrar.a(factory, container);
        return RemoteConfigRegistrar.a(factory, container);
    }
}
