package app.locale

import cloudconfig.update.MethodParams
import cloudconfig2.CloudConfig
import java.lang.reflect.Type

/** Runs one method of a config service interface and shapes its result. */
internal interface CallAdapter<T, R> {

    operator fun invoke(name: String?, methodParams: MethodParams, args: Array<Any>): R

    abstract class Factory {
        /** An adapter for the return type, or null when this factory does not handle it. */
        abstract operator fun get(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>?

        fun createCallAdapter(type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>? =
            get(type, annotations, cloudConfig)
    }
}
