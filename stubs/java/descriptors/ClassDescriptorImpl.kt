// Stand-in (outside code): a class descriptor whose inner-classes scope finds nested classes by name and reports
// each lookup to the lookup tracker.
package descriptors

import app.lookup.LookupLocation
import app.lookup.LookupTracker
import app.lookup.ScopeKind
import app.lookup.record
import descriptorutil.FqNameUtils
import names.Name

open class ClassDescriptorImpl(
    private val name: Name,
    private val container: DeclarationDescriptor,
    private val lookupTracker: LookupTracker = LookupTracker.DoNothing,
    private val findInnerClass: (owner: ClassDescriptorImpl, name: Name) -> ClassDescriptorImpl?,
) : ClassDescriptor {
    override fun getName(): Name = name

    override fun getContainingDeclaration(): DeclarationDescriptor = container

    fun getUnsubstitutedInnerClassesScope(): InnerClassesScope = InnerClassesScope()

    inner class InnerClassesScope {
        fun getContributedClassifier(name: Name, location: LookupLocation): Any? {
            val scope = FqNameUtils.fqNameSafe(this@ClassDescriptorImpl)?.asString() ?: ""
            lookupTracker.record(location, scope, ScopeKind.CLASSIFIER, name.asString())
            return findInnerClass(this@ClassDescriptorImpl, name)
        }
    }

    override fun toString(): String = FqNameUtils.fqNameSafe(this)?.asString() ?: name.asString()
}
