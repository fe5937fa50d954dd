/*
 * Keeps, per config id, the observables waiting on it. Once a provider is registered here, each
 * change it reports for an id first drops that id's finished observables and then notifies the
 * rest.
 */
package proxy

import api.DataProvider
import observable.Observable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Hands each config change of a provider on to the observables of that config. */
class ProviderObservers {
    private val observables = ConcurrentHashMap<String, CopyOnWriteArrayList<Observable<*>>>()

    fun register(provider: DataProvider<*>) {
        // A change to an id that nothing observes is ignored.
        provider.setOnChangedListener { configId ->
            observables[configId]?.let { list ->
                list.removeAll { it.isDone() }
                list.forEach { it.notifyChanged() }
            }
        }
    }

    fun observe(configId: String, observable: Observable<*>) {
        observables.getOrPut(configId) { CopyOnWriteArrayList() }.add(observable)
    }
}
