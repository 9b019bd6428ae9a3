/*
 * Checks createLifecycleObserver on three observer kinds: a reflective one calling only the
 * annotated method for its event, one routed to the adapter class below, and a subclass falling
 * back to its parent's adapter. Each call appends to the shared calls list, so every assertion
 * checks the whole history so far.
 */
package app.lifecycle;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleAdapterFactory;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;
import android.arch.lifecycle.OnLifecycleEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class LifecycleAdapterFactoryTest {

    static final List<String> calls = new ArrayList<>();

    public static class Annotated implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void started() {
            calls.add("started");
        }
    }

    /**
     * No annotated methods, so any entry logged for it must come from the adapter.
     */
    public static class Generated implements LifecycleObserver {
    }

    public static class GeneratedChild extends Generated {
    }

    /**
     * Null works because neither the annotated method nor the adapter reads the owner.
     */
    static final LifecycleOwner OWNER = null;

    @Test
    public void reflectiveObserverAndGeneratedAdapter() {
        // The static list keeps entries across tests in the same JVM, so it is emptied first.
        calls.clear();
        GenericLifecycleObserver reflective = LifecycleAdapterFactory.createLifecycleObserver(new Annotated());
        reflective.onStateChanged(OWNER, Lifecycle.Event.ON_START);
        // ON_STOP has no annotated method, so the list still holds only started.
        reflective.onStateChanged(OWNER, Lifecycle.Event.ON_STOP);
        assertEquals("[started]", calls.toString());

        GenericLifecycleObserver generated = LifecycleAdapterFactory.createLifecycleObserver(new Generated());
        generated.onStateChanged(OWNER, Lifecycle.Event.ON_RESUME);
        assertEquals("[started, adapter ON_RESUME]", calls.toString());

        // a subclass without its own adapter runs its parent's
        LifecycleAdapterFactory.createLifecycleObserver(new GeneratedChild()).onStateChanged(OWNER, Lifecycle.Event.ON_PAUSE);
        assertEquals("[started, adapter ON_RESUME, adapter ON_PAUSE]", calls.toString());
    }
}

/**
 * What the lifecycle annotation processor would generate for Generated.
 */
class LifecycleAdapterFactoryTest_Generated_LifecycleAdapter implements GeneratedAdapter {
    LifecycleAdapterFactoryTest_Generated_LifecycleAdapter(LifecycleAdapterFactoryTest.Generated receiver) {
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // Entries are written only when onAny is false; the assertions expect one entry per event,
        // such as adapter ON_RESUME.
        if (!onAny) {
            LifecycleAdapterFactoryTest.calls.add("adapter " + event);
        }
    }
}
