// Stand-in (outside code): the descriptor framework's deserialization extension points, passed to a BuiltInsLoader.
package deserialization

interface ClassDescriptorFactory

interface PlatformDependentDeclarationFilter {
    object All : PlatformDependentDeclarationFilter
}

interface AdditionalClassPartsProvider {
    object None : AdditionalClassPartsProvider
}
