/*
 * Typed component: its builder adds the target Class to the base builder, and build() passes the
 * component to ComponentFactory to create a T.
 */
package component

import factory.ComponentFactory

open class Component<T>(builder: Builder<T>) : BaseComponent(builder) {
    var clazz: Class<T> = builder.clazz

    /**
     * 构建实体类
     */
    fun build(): T {
        return ComponentFactory.create(this)
    }

    class Builder<T>(componentName: String, val clazz: Class<T>) : BaseComponent.BaseBuilder(componentName) {
        fun build(): Component<T> {
            return Component(this)
        }
    }
}
