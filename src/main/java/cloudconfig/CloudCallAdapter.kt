/*
 * Adapts a declared service method's return type into a query call against the cloud config. The
 * companion factory inspects the return type and picks the entity type: the raw type, or for an
 * Observable its first type argument. It then builds an adapter. Each invoke packs the method
 * name, the three resolved types and the bound arguments into QueryParams. It hands them to a
 * service method and passes the adapter itself back as the EntityAdapter for the results.
 */
package cloudconfig

import app.locale.CallAdapter
import cloudconfig.update.MethodParams
import cloudconfig.update.QueryParams
import cloudconfig2.CloudConfig
import observable.Observable
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import utils.TypeUtils

internal open class CloudCallAdapter<T, R>(private val cloudConfig: CloudConfig,
                                           private val returnType: Type,
                                           private val entityType: Type,
                                           private val isObservable: Boolean)
    : CallAdapter<T, R>, EntityAdapter {

    @Throws(IOException::class)
    override fun invoke(name: String?, methodParams: MethodParams, args: Array<Any>): R {
        // 1 从returnType获取等值实体类
        val queryParams = QueryParams(name ?: methodParams.getName(),
                genericTypes = listOf(returnType, entityType, resolveEntityType()))
        // 2 注解字段填充
        methodParams.getParamHandlers()?.let { handlerList ->
            var position = 0
            for (handler in handlerList) {
                handler?.bind(queryParams, args[position++])
            }
        }
        queryParams.addParam("config_code", queryParams.getConfigCode())
        // 3 创建服务方法调用
        return ServiceMethodFactory.getServiceMethod<R>(cloudConfig, name ?: methodParams.getName(), isObservable).call(queryParams, this)
    }

    override fun <ResultT, ReturnT> adapt(queryParams: QueryParams, entityList: List<ResultT>?): ReturnT {
        return EntityAdapter.getInstance().adapt(queryParams, entityList)
    }

    /**
     * For a List entity type, resolves the element type of the return type
     */
    open fun resolveEntityType(): Type {
        // For Observable<List<Foo>> the factory sets entityType to List, so the first bound is
        // List<Foo> and the second, taken because isObservable, is Foo. For a plain List<Foo> the
        // first bound is already Foo.
        return if (entityType == List::class.java) {
            val type: Type = TypeUtils.getParameterUpperBound(0, returnType as ParameterizedType)
            TypeUtils.getRawType(if (isObservable) TypeUtils.getParameterUpperBound(0, type as ParameterizedType) else type)
        } else entityType
    }


    /**
     * 构造支持Observable的应答方式
     */
    companion object {

        private val FACTORY = object : CallAdapter.Factory() {
            override operator fun get(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>? {
                val rawType = TypeUtils.getRawType(returnType)
                // Any non-Observable return type uses its own raw type as the entity, so a
                // List<Foo> method gets entityType List and relies on resolveEntityType to reach
                // Foo.
                return if (rawType != Observable::class.java) {
                    CloudCallAdapter<Any?, Any?>(cloudConfig, returnType, rawType, false)
                } else {
                    if (returnType !is ParameterizedType) {
                        throw IllegalStateException(
                                Observable::class.java.simpleName
                                        + " return type must be parameterized"
                                        + " as "
                                        + Observable::class.java.simpleName
                                        + "<Foo> or "
                                        + Observable::class.java.simpleName
                                        + "<? extends Foo>")
                    }
                    val entityType = TypeUtils.getRawType(TypeUtils.getParameterUpperBound(0, returnType))
                    CloudCallAdapter<Any?, Any?>(cloudConfig, returnType, entityType, true)
                }
            }
        }

        fun getFactory() = FACTORY
    }
}
