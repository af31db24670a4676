package app.modules;

import errors.ModuleLoadException;
import tracing.TraceSupport;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Discovers the components declared in the application metadata
 * and initializes them together with their dependencies.
 *
 * Components are initialized in a depth-first traversal
 * of their dependency relationships; circular dependencies
 * are rejected.
 */
public final class ModuleRegistry {
    /**
     * Guards the one-time creation in getInstance; holding it is needed only while instance is
     * still null.
     */
    public static final Object lock = new Object();
    /**
     * Volatile so a thread that sees a non-null value in the unlocked check also sees the fully
     * constructed registry.
     */
    public static volatile ModuleRegistry instance;

    public final Context appContext;
    public final HashSet<Class<?>> componentClasses;
    public final HashMap<Class<?>, Object> instances;

    /**
     * Gets the single instance of this class.
     *
     * @param context the context used to create the instance
     * @return the shared instance
     */
    public static ModuleRegistry getInstance(Context context) {
        // Only do the full-blown synchronization the first time.
        if (instance == null) {
            synchronized (lock) {
                // Checked again under the lock because another thread may have created the
                // registry between the first check and acquiring the lock.
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed on later calls are
                    // ignored.
                    instance = new ModuleRegistry(context);
                }
            }
        }
        return instance;
    }

    /**
     * Creates a new instance.
     *
     * @param context the context whose application context is retained
     *                and provided to each component for initialization
     */
    public ModuleRegistry(Context context) {
        // Keeps the application context rather than the given one, so the registry does not hold
        // on to a shorter-lived context.
        appContext = context.getApplicationContext();
        componentClasses = new HashSet<>();
        instances = new HashMap<>();
    }

    /**
     * @param meta the metadata to scan
     */
    public final void discoverComponents(Bundle meta) {
        // The metadata value that marks a key as a managed component.
        String appManaged = appContext.getString(2131886107);
        if (meta != null) {
            try {
                // Shared by the whole pass; it holds only the classes on the current recursion
                // path, not every class already created.
                HashSet<Class> circularityDetection = new HashSet<>();
                for (String metaKey : meta.keySet()) {
                    // Discover this component only
                    // if it is marked "managed"
                    // and an implementation of the component interface.
                    if (appManaged.equals(meta.getString(metaKey, null))) {
                        // A key that names no loadable class aborts the whole discovery with a
                        // ModuleLoadException.
                        Class componentClass = Class.forName(metaKey);
                        // Loadable classes that do not implement ModuleComponent are ignored
                        // without an error.
                        if (ModuleComponent.class.isAssignableFrom(componentClass)) {
                            componentClasses.add(componentClass);
                        }
                    }
                }
                // Initialize all the components with their dependencies.
                for (Class clazz : componentClasses) {
                    // A class already created as another component's dependency is returned from
                    // the cache, not created again.
                    initComponent(clazz, circularityDetection);
                }
            } catch (ClassNotFoundException e) {
                throw new ModuleLoadException(e);
            }
        }
    }

    /**
     * Initializes this component and its dependencies
     * in a depth-first traversal.
     *
     * @param componentClass to initialize
     * @param circularityDetection set to detect cycles in the graph
     * @return the initialized component
     */
    public final Object initComponent(Class componentClass, HashSet<Class> circularityDetection) {
        try {
            if (TraceSupport.isTracingEnabled()) {
                Trace.beginSection(componentClass.getSimpleName());
            }
            // A class already on the path means a dependency cycle, e.g. A needs B and B needs A.
            // This is thrown outside the inner try, so a top-level call sees it as is, while a
            // nested call's caller wraps it.
            if (circularityDetection.contains(componentClass)) {
                throw new IllegalStateException("Cannot initialize " + componentClass.getName() + ". Cycle detected.");
            }
            // Each class is created at most once per registry; later requests get the cached
            // object.
            if (instances.containsKey(componentClass)) {
                // This instance is already initialized.
                return instances.get(componentClass);
            }
            // else create and initialize the instance
            try {
                // Make sure we don't attempt to initialize this component twice
                // during the recursive, depth-first traversal.
                circularityDetection.add(componentClass);

                // The component needs a declared no-argument constructor; any reflective failure
                // is wrapped below.
                @SuppressWarnings("unchecked")
                Constructor constructor = componentClass.getDeclaredConstructor();
                ModuleComponent component = (ModuleComponent) constructor.newInstance();
                // Must return a non-null list whose elements are Class objects; other elements
                // fail the cast below and are wrapped.
                List componentDependencies = component.dependencies();
                if (!componentDependencies.isEmpty()) {
                    // Initialize dependencies,
                    // continuing the depth-first traversal.
                    for (Object dependency : componentDependencies) {
                        Class dependencyClass = (Class) dependency;
                        if (!instances.containsKey(dependencyClass)) {
                            initComponent(dependencyClass, circularityDetection);
                        }
                    }
                }
                // Initialize the instance.
                Object instance = component.create(appContext);
                // Removed from the path and cached only after create returns, so a dependency
                // reached by two routes is not seen as a cycle.
                circularityDetection.remove(componentClass);
                instances.put(componentClass, instance);
                return instance;
            } catch (Throwable t) {
                // Every failure is wrapped, including a dependency's own ModuleLoadException, so a
                // deep failure arrives as a chain of wrappers.
                throw new ModuleLoadException(t);
            }
        } finally {
            Trace.endSection();
        }
    }

}
