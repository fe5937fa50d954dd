// Stand-in (outside code): the descriptor framework's model of Java declarations read from class files or sources.
package javastructure

import names.Name

interface JavaField

interface JavaAnnotation {
    val arguments: Collection<JavaAnnotationArgument>
}

interface JavaAnnotationArgument {
    val name: Name?
}

/** An argument naming an enum entry, such as RetentionPolicy.CLASS. */
class JavaEnumValueAnnotationArgument(override val name: Name?, val entryName: Name?) : JavaAnnotationArgument
