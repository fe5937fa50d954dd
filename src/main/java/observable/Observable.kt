package observable

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Result of a config service call. [source] reads the config and gives null while it is not loaded
 * yet. Subscribers get the result when it is there and again each time the config changes; a
 * once-subscriber is dropped after its first result.
 */
class Observable<T>(private val source: () -> T?) {

    private class Subscriber<T>(val once: Boolean, val action: (T) -> Unit)

    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()

    @Volatile
    private var scheduler: Scheduler? = null

    @Volatile
    private var subscribed = false

    fun subscribeOn(scheduler: Scheduler): Observable<T> {
        this.scheduler = scheduler
        return this
    }

    fun scheduleOn(scheduler: Scheduler): Observable<T> = subscribeOn(scheduler)

    fun m(scheduler: Scheduler): Observable<T> = subscribeOn(scheduler)

    fun subscribe(action: (T) -> Unit) = add(Subscriber(false, action))

    fun j(action: (T) -> Unit) = subscribe(action)

    fun subscribeOnce(action: (T) -> Unit) = add(Subscriber(true, action))

    fun n(action: (T) -> Unit) = subscribeOnce(action)

    /** True once every subscriber it had is gone. */
    fun isDone(): Boolean = subscribed && subscribers.isEmpty()

    /** Reads the config again and hands the result to every subscriber. */
    fun notifyChanged() = run { deliver(subscribers.toList()) }

    private fun add(subscriber: Subscriber<T>) {
        subscribers.add(subscriber)
        subscribed = true
        run { deliver(listOf(subscriber)) }
    }

    private fun run(task: () -> Unit) {
        scheduler?.schedule(Runnable(task)) ?: task()
    }

    private fun deliver(targets: List<Subscriber<T>>) {
        val value = source() ?: return
        for (subscriber in targets) {
            if (subscriber.once && !subscribers.remove(subscriber)) continue
            subscriber.action(value)
        }
    }
}
