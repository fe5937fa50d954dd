/*
 * Open generic holder class exposing a companion object and a reset(index) method.
 */
package component

open class ComponentHolder<T> {
    companion object

    fun reset(index: Int) {

    }
}
