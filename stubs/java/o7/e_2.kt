// Stand-in (outside code, obfuscated names): a class descriptor (e_2) whose inner-classes scope (m0) finds
// nested classes by name and reports each lookup to the lookup tracker.
package o7

import app.lookup.LookupLocation
import app.lookup.LookupTracker
import app.lookup.ScopeKind
import app.lookup.record
import descriptorutil.FqNameUtils
import descriptors.ClassDescriptor
import descriptors.DeclarationDescriptor
import names.Name

open class e_2(
    private val name: Name,
    private val container: DeclarationDescriptor,
    private val lookupTracker: LookupTracker = LookupTracker.DoNothing,
    private val findInnerClass: (owner: e_2, name: Name) -> e_2?,
) : ClassDescriptor {
    override fun getName(): Name = name

    override fun getContainingDeclaration(): DeclarationDescriptor = container

    fun m0(): InnerClassesScope = InnerClassesScope()

    inner class InnerClassesScope {
        fun e(name: Name, location: LookupLocation): Any? {
            val scope = FqNameUtils.fqNameSafe(this@e_2)?.asString() ?: ""
            lookupTracker.record(location, scope, ScopeKind.CLASSIFIER, name.asString())
            return findInnerClass(this@e_2, name)
        }
    }

    override fun toString(): String = FqNameUtils.fqNameSafe(this)?.asString() ?: name.asString()
}
