/*
 * Registers an annotation processor through AutoService; it adds no members.
 */
package app.processor

import com.google.auto.service.AutoService
import com.sylelix.ostitch.compile.base.a_2
import javax.annotation.processing.Processor
import javax.annotation.processing.SupportedSourceVersion
import javax.lang.model.SourceVersion

/**
 * Among these processors, only this one declares a supported source version.
 */
@SupportedSourceVersion(SourceVersion.RELEASE_8)
@AutoService(Processor::class)
class RouterStitchProcessor : a_2()
