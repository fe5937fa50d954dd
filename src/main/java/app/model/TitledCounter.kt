/*
 * Mutable pair of an optional title and an integer count that starts at zero.
 */
package app.model

class TitledCounter {
    var title: String? = null
    var count: Int = 0
}
