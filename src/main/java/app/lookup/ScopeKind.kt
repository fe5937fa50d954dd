/*
 * The kind of scope a recorded lookup searched: package or classifier.
 */
package app.lookup

enum class ScopeKind{
    PACKAGE,
    CLASSIFIER


}
