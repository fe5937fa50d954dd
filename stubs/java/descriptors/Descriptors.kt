// Stand-in (outside code): the descriptor framework's declaration descriptor types.
package descriptors

import names.FqName
import names.Name

interface DeclarationDescriptor {
    fun getName(): Name

    fun getContainingDeclaration(): DeclarationDescriptor?
}

interface ClassDescriptor : DeclarationDescriptor

interface PropertyDescriptor

interface ModuleDescriptor

/** A package fragment: the declarations of one package that one provider contributes. */
interface PackageFragmentMarker : DeclarationDescriptor {
    val fqName: FqName

    override fun getName(): Name = fqName.shortName()

    override fun getContainingDeclaration(): DeclarationDescriptor? = null
}

interface PackageFragmentProvider {
    fun getPackageFragments(fqName: FqName): List<PackageFragmentMarker>
}
