/*
 * Holds the two observer-kind codes that the lifecycle adapter factory caches for each observer
 * class.
 */
package android.arch.lifecycle;

import android.support.annotation.RestrictTo;

import java.util.HashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AdapterRegistry {
    static final int REFLECTIVE = 1;
    static final int GENERATED_ADAPTER = 2;

    public AdapterRegistry() {
        new HashMap<>();
    }
}
