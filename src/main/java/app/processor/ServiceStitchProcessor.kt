/*
 * Registers an annotation processor through AutoService; it adds no members.
 */
package app.processor

import com.google.auto.service.AutoService
import com.sylelix.ostitch.compile.base.a_2
import javax.annotation.processing.Processor

@AutoService(Processor::class)
class ServiceStitchProcessor : a_2() {
}
