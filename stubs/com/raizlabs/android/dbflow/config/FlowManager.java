// Stand-in for DBFlow's FlowManager, not the library: a registry of the model adapters.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {

    private static final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    private FlowManager() {
    }

    /**
     * Registers each adapter under its model class. A later call replaces the adapters of the same
     * classes, so a reopened database takes over.
     */
    public static synchronized void init(ModelAdapter<?>... adapters) {
        for (ModelAdapter<?> adapter : adapters) {
            modelAdapters.put(adapter.getModelClass(), adapter);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getInstanceAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) modelAdapters.get(modelClass);
        if (adapter == null) {
            throw new IllegalStateException("No adapter registered for " + modelClass.getName());
        }
        return adapter;
    }
}
