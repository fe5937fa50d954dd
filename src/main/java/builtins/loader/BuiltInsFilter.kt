/*
 * Accepts a class only when it is top-level and its name from fqNameSafe, converted with toUnsafe,
 * is in allowedFqNames.
 */
package builtins.loader

import descriptors.ClassDescriptor
import resolve.DescriptorUtils
import descriptorutil.FqNameUtils

public fun AllowedBuiltIns.isAllowedBuiltIn(
  classDescriptor: ClassDescriptor,
): Boolean {
  return (DescriptorUtils.isTopLevelClass(classDescriptor) && allowedFqNames.contains(FqNameUtils.fqNameSafe(classDescriptor)?.toUnsafe()))
}
