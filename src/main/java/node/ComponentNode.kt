package node

/**
 * A node of a component tree; a component's children are nodes.
 */
interface ComponentNode
