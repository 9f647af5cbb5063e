/*
 * Builds a component container: the constructor gathers an event-bus component, the components of
 * every registrar and any extra components, passes the list through zze.zza, and maps each
 * declared interface to a zzh entry. It then throws MissingDependencyException if any component
 * has a dependency whose zzb() is true and whose interface has no entry. getProvider reads that
 * map, and zza(boolean) resolves selected components before releasing the events the bus held
 * back.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class zzd implements ComponentContainer {
    private final zzf zzc;
    private final List<Component<?>> zza;
    private final Map<Class<?>, zzh<?>> zzb = new HashMap();

    public zzd(Executor defaultEventExecutor, Iterable<ComponentRegistrar> registrars, Component<?>... components) {
        this.zzc = new zzf(defaultEventExecutor);
        List<Component<?>> componentsInRegistration = new ArrayList<>();
        // The bus goes first so that other components can depend on Subscriber or Publisher; it is
        // registered under its own class and under both interfaces.
        componentsInRegistration.add(Component.of(this.zzc, zzf.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : registrars) {
            componentsInRegistration.addAll(registrar.getComponents());
        }
        Collections.addAll(componentsInRegistration, components);
        this.zza = Collections.unmodifiableList(zze.zza(componentsInRegistration));
        for (Component<?> component : this.zza) {
            zza(component);
        }
        zza();
    }

    @Override // com.google.firebase.components.ComponentContainer
    public final <T> Provider<T> getProvider(Class<T> clazz) {
        Preconditions.checkNotNull(clazz, "Null interface requested.");
        // An interface that no component declared gives null; the cast is unchecked.
        return (Provider<T>) this.zzb.get(clazz);
    }

    public final void zza(boolean allowLazy) {
        for (Component<?> component : this.zza) {
            // Resolves, through its first declared interface, each component whose zze() is true,
            // or whose zzf() is true when allowLazy is set.
            if (component.zze() || (component.zzf() && allowLazy)) {
                get(component.zza().iterator().next());
            }
        }
        // Events are released only after this, so handlers subscribed while these components were
        // being created still receive events published earlier.
        this.zzc.zza();
    }

    private <T> void zza(Component<T> component) {
        // One zzh is shared by all of the component's interfaces; when two components declare the
        // same interface, the later one in the list overwrites the earlier entry.
        final zzh<T> componentFactory = new zzh<>(component.zzc(), new zzj(component, this));
        for (Class<? super T> anInterface : component.zza()) {
            this.zzb.put(anInterface, componentFactory);
        }
    }

    private void zza() {
        for (Component<?> component : this.zza) {
            for (Dependency dependency : component.zzb()) {
                if (dependency.zzb() && !this.zzb.containsKey(dependency.zza())) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.zza()));
                }
            }
        }
    }
}
