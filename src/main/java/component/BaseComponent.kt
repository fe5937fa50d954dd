/*
 * Base component node: a builder collects a name and a mutable child list, which the constructor
 * assigns to the component's fields.
 */
package component

import node.ComponentNode

open class BaseComponent(builder: BaseBuilder) : ComponentNode {
    var name: String
    var children: List<ComponentNode> = ArrayList()

    init {
        name = builder.name
        children = builder.children
    }

    open class BaseBuilder(val name: String) {
        val children: MutableList<ComponentNode> = ArrayList()
    }


}
