// Stand-in (outside code, obfuscated name): the OStitch processor base. A subclass named <Kind>StitchProcessor
// handles the annotations whose simple name is <Kind> (Action, Module, Router, Service): for each annotated
// class it writes a <Class><Kind>Registrar whose register() puts the class in app.registry.ClassRegistry under
// the annotation's value, or under the class's simple name when the annotation has no value.
package com.sylelix.ostitch.compile.base

import javax.annotation.processing.RoundEnvironment
import javax.annotation.processing.SupportedSourceVersion
import javax.lang.model.SourceVersion
import javax.lang.model.element.TypeElement
import javax.lang.model.util.ElementFilter

open class a_2 : OStitchProcessor() {
    private val kind: String
        get() = javaClass.simpleName.removeSuffix("StitchProcessor")

    override fun getSupportedAnnotationTypes(): Set<String> = setOf("*")

    override fun getSupportedSourceVersion(): SourceVersion =
        javaClass.getAnnotation(SupportedSourceVersion::class.java)?.value ?: SourceVersion.latestSupported()

    override fun process(annotations: Set<TypeElement>, roundEnv: RoundEnvironment): Boolean {
        for (annotation in annotations) {
            if (!annotation.simpleName.contentEquals(kind)) continue
            for (type in ElementFilter.typesIn(roundEnv.getElementsAnnotatedWith(annotation))) {
                writeRegistrar(type, annotation)
            }
        }
        return false
    }

    private fun writeRegistrar(type: TypeElement, annotation: TypeElement) {
        val elements = processingEnv.elementUtils
        val mirror = type.annotationMirrors.first { it.annotationType.asElement() == annotation }
        val value = mirror.elementValues.entries.firstOrNull { it.key.simpleName.contentEquals("value") }?.value?.value
        val key = value as? String ?: type.simpleName.toString()
        val pkg = elements.getPackageOf(type).qualifiedName.toString()
        val name = "${type.simpleName}${kind}Registrar"
        processingEnv.filer.createSourceFile(if (pkg.isEmpty()) name else "$pkg.$name", type).openWriter().use {
            it.write(
                (if (pkg.isEmpty()) "" else "package $pkg;\n\n") +
                    "public final class $name {\n" +
                    "    public static void register() {\n" +
                    "        app.registry.ClassRegistry.registerClass(" +
                    "${elements.getConstantExpression(key)}, ${type.qualifiedName}.class);\n" +
                    "    }\n}\n"
            )
        }
    }
}
