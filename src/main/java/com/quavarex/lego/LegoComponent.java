package com.quavarex.lego;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One kind of list row: makes the row's holder ({@link #a(ViewGroup)}) and binds a model to it
 * ({@link #a(RecyclerView.ViewHolder, Object)}). A {@link LegoAdapter} shows each item with the
 * first registered component whose model class the item is an instance of.
 *
 * @param <VH> the row's holder
 * @param <M>  the model the row shows
 */
public abstract class LegoComponent<VH extends RecyclerView.ViewHolder, M> {

    private Class<?> modelClass;

    /** Makes the holder of a new row. */
    public abstract VH a(ViewGroup parent);

    /** Shows model in the row of holder. */
    public abstract void a(VH holder, M model);

    /** Shows model with partial-change payloads; without an override, binds it whole. */
    public void a(VH holder, M model, List<Object> payloads) {
        a(holder, model);
    }

    /** Told when the row of holder is recycled. */
    public void b(VH holder) {
    }

    /**
     * The class of the models this component shows, from its type arguments; Object when it
     * takes any model.
     */
    public Class<?> getModelClass() {
        if (modelClass == null) {
            modelClass = resolveModelClass();
        }
        return modelClass;
    }

    /**
     * The view type of this component's rows in a {@link LegoAdapter}: the same for every instance
     * of the component class, so a new instance names the rows that an adapter shows with another.
     */
    public int getViewType() {
        return getClass().getName().hashCode();
    }

    /** Whether this component shows item. */
    public boolean accepts(Object item) {
        return item != null && getModelClass().isInstance(item);
    }

    private Class<?> resolveModelClass() {
        // Walks up from the concrete class to LegoComponent, substituting type variables.
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> current = getClass();
        while (current != null && current != LegoComponent.class) {
            Type superType = current.getGenericSuperclass();
            Class<?> superClass = current.getSuperclass();
            if (superType instanceof ParameterizedType && superClass != null) {
                Type[] arguments = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] variables = superClass.getTypeParameters();
                for (int i = 0; i < variables.length && i < arguments.length; i++) {
                    Type argument = arguments[i];
                    while (argument instanceof TypeVariable && bindings.containsKey(argument)) {
                        argument = bindings.get(argument);
                    }
                    bindings.put(variables[i], argument);
                }
            }
            current = superClass;
        }
        Type model = bindings.get(LegoComponent.class.getTypeParameters()[1]);
        return rawClass(model);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = rawClass(((GenericArrayType) type).getGenericComponentType());
            return java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        return Object.class;
    }
}
