/*
 * Declares a marker subtype of PackageFragmentMarker that adds no members.
 */
package builtins.loader

import descriptors.PackageFragmentMarker

public interface BuiltInsMarker : PackageFragmentMarker {
}
