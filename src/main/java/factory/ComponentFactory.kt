package factory

import app.registry.InstanceFactory
import component.Component

object ComponentFactory {

    /**
     * Makes (or reuses) the instance registered under the component's name, of the component's class.
     */
    fun <T> create(component: Component<T>): T =
        component.clazz.cast(InstanceFactory.getInstance(component.name, component.clazz))
}
