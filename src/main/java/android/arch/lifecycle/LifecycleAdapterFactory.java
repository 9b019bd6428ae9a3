/*
 * Turns an arbitrary observer object into a GenericLifecycleObserver. Objects that already
 * implement FullLifecycleObserver or GenericLifecycleObserver are wrapped or returned as they are.
 * Any other object is classified by its class through getObserverKind, which tries a generated
 * adapter class named after the observer, then annotated lifecycle methods, then the kinds of its
 * lifecycle-aware superclass and interfaces. Both answers are memoized in two static maps shared
 * by all calls. createLifecycleObserver reads the constructor map only after getObserverKind has
 * filled it for that class.
 */
package android.arch.lifecycle;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LifecycleAdapterFactory {

    /**
     * Kind per observer class, either REFLECTIVE or GENERATED_ADAPTER; once a class is entered
     * here, getObserverKind answers from this map without further reflection.
     */
    public static Map<Class, Integer> adapterKindCache = new HashMap<Class, Integer>();
    /**
     * For each class classified as GENERATED_ADAPTER, the adapter constructors to invoke; for an
     * inherited list the superclass's constructors come first, then those of each interface in
     * getInterfaces order.
     */
    public static Map<Class, List<Constructor<? extends GeneratedAdapter>>> generatedAdapterConstructors = new HashMap<Class,
            List<Constructor<? extends GeneratedAdapter>>>();


    @NonNull
    public static GenericLifecycleObserver createLifecycleObserver(Object object) {
        if (object instanceof FullLifecycleObserver) {
            return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
        }
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }
        final Class<?> klass = object.getClass();
        // The kind lookup also fills generatedAdapterConstructors for this class, so the get below
        // returns a non-null list in the generated case.
        int type = getObserverKind(klass);
        if (type == AdapterRegistry.GENERATED_ADAPTER) {
            List<Constructor<? extends GeneratedAdapter>> constructors =
                    generatedAdapterConstructors.get(klass);
            // With a single constructor the adapter is wrapped directly instead of through the
            // composite wrapper.
            if (constructors.size() == 1) {
                GeneratedAdapter generatedAdapter = newAdapterInstance(constructors.get(0), object);
                return new SingleGeneratedAdapterObserver(generatedAdapter);
            }
            // Each constructor gets the same observer instance, producing one adapter per class in
            // the hierarchy that had generated code.
            GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
            for (int i = 0; i < constructors.size(); i++) {
                adapters[i] = newAdapterInstance(constructors.get(i), object);
            }
            return new CompositeGeneratedAdaptersObserver(adapters);
        }
        // Reached for the REFLECTIVE kind, where no adapter class applies and the observer's
        // annotated methods are used instead.
        return new ReflectiveGenericLifecycleObserver(object);

    }

    public static boolean isLifecycleAware(Class<?> klass) {
        // The null check covers getSuperclass on Object or on an interface, which returns null, so
        // callers can pass its result unchecked.
        return klass != null && LifecycleObserver.class.isAssignableFrom(klass);
    }

    public static GeneratedAdapter newAdapterInstance(Constructor<? extends GeneratedAdapter>
                                                               generatedAdapterConstructor, Object
                                                               object) {
        // Each checked reflective failure is rethrown as an unchecked RuntimeException carrying
        // the original cause, so callers need no throws clause.
        try {
            return generatedAdapterConstructor.newInstance(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getObserverKind(Class<?> klass) {
        if (adapterKindCache.containsKey(klass)) {
            return adapterKindCache.get(klass);
        }
        // Anonymous and local classes have no canonical name, so no adapter class name can be
        // built and they are handled reflectively.
        final String canonicalName = klass.getCanonicalName();
        if (canonicalName == null) {
            adapterKindCache.put(klass, AdapterRegistry.REFLECTIVE);
            return AdapterRegistry.REFLECTIVE;
        }

        Constructor<? extends GeneratedAdapter> constructor = null;
        try {
            Package aPackage = klass.getPackage();
            String name = klass.getCanonicalName();
            final String packageName = aPackage != null ? aPackage.getName() : "";
            // Strips the package and its dot. For example, com.example.Outer.Inner in package
            // com.example becomes Outer.Inner, then Outer_Inner_LifecycleAdapter, and is loaded as
            // com.example.Outer_Inner_LifecycleAdapter.
            if (!packageName.isEmpty()) {
                name = name.substring(packageName.length() + 1);
            }
            String adapterName = adapterClassName(name);
            final Class<?> aClass =
                    Class.forName(packageName.isEmpty() ? adapterName : packageName + "." + adapterName);
            // The adapter must declare a constructor taking exactly the observer class; if the
            // adapter class exists but lacks it, classification fails with a RuntimeException
            // rather than falling back.
            constructor = (Constructor<? extends GeneratedAdapter>) aClass.getDeclaredConstructor(klass);
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
        } catch (ClassNotFoundException e) {
            // A missing adapter class is the ordinary case and lets the search continue with
            // annotations and supertypes.
            constructor = null;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        if (constructor != null) {
            generatedAdapterConstructors.put(klass, Collections.<Constructor<? extends
                    GeneratedAdapter>>singletonList(constructor));
            adapterKindCache.put(klass, AdapterRegistry.GENERATED_ADAPTER);
            return AdapterRegistry.GENERATED_ADAPTER;
        }
        // a class with annotated lifecycle methods is handled reflectively
        // The cache scans the declared methods for @OnLifecycleEvent once per class.
        boolean hasLifecycleMethods = ClassesInfoCache.sInstance.hasLifecycleMethods(klass);
        if (hasLifecycleMethods) {
            adapterKindCache.put(klass, AdapterRegistry.REFLECTIVE);
            return AdapterRegistry.REFLECTIVE;
        }
        Class<?> superclass = klass.getSuperclass();
        List<Constructor<? extends GeneratedAdapter>> adapterConstructors = null;
        // The recursive call classifies and caches the superclass first, so its constructor list
        // is present when copied below.
        if (isLifecycleAware(superclass)) {
            if (getObserverKind(superclass) == AdapterRegistry.REFLECTIVE) {
                adapterKindCache.put(klass, AdapterRegistry.REFLECTIVE);
                return AdapterRegistry.REFLECTIVE;
            }
            // Copied into a new list so that adding interface constructors does not change the
            // superclass's cached list.
            adapterConstructors = new ArrayList<Constructor<? extends GeneratedAdapter>>
                    (generatedAdapterConstructors.get(superclass));
        }

        for (Class<?> intrface : klass.getInterfaces()) {
            if (!isLifecycleAware(intrface)) {
                continue;
            }
            // A single reflective lifecycle-aware interface makes the whole class reflective, even
            // if the superclass already contributed constructors.
            if (getObserverKind(intrface) == AdapterRegistry.REFLECTIVE) {
                adapterKindCache.put(klass, AdapterRegistry.REFLECTIVE);
                return AdapterRegistry.REFLECTIVE;
            }
            if (adapterConstructors == null) {
                adapterConstructors = new ArrayList<Constructor<? extends GeneratedAdapter>>();
            }
            adapterConstructors.addAll(generatedAdapterConstructors.get(intrface));
        }
        // Still null only when neither the superclass nor any interface is lifecycle-aware, which
        // falls through to REFLECTIVE.
        if (adapterConstructors != null) {
            generatedAdapterConstructors.put(klass, adapterConstructors);
            adapterKindCache.put(klass, AdapterRegistry.GENERATED_ADAPTER);
            return AdapterRegistry.GENERATED_ADAPTER;
        }
        adapterKindCache.put(klass, AdapterRegistry.REFLECTIVE);
        return AdapterRegistry.REFLECTIVE;
    }

    public static String adapterClassName(String className) {
        // Every dot becomes an underscore, so Outer.Inner maps to Outer_Inner_LifecycleAdapter.
        return className.replace(".", "_") + "_LifecycleAdapter";
    }
}
