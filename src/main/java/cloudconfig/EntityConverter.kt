/*
 * Turns stored CoreEntity rows into typed values and maps query keys onto the entity's numbered
 * data columns. The entity factory supplies this converter when the input type is CoreEntity and
 * defers to the base factory otherwise. For String and primitive targets, convert returns data1
 * directly. For other classes it creates an instance and fills each DataField-annotated field from
 * the data column named by that field's index. convertQuery does the reverse, renaming field names
 * to data column keys for lookups.
 */
package cloudconfig

import annotations.DataField
import app.locale.Converter
import app.locale.QueryConverter
import cloudconfig2.CloudConfig
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Field
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import utils.ConverterLogger

internal class EntityConverter<T> constructor(
    private val type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig
) : Converter<CoreEntity, T>, QueryConverter {

    companion object {

        private val DEFAULT_FACTORY = object : Converter.DefaultFactory() {

        }
        private val ENTITY_FACTORY = object : Converter.Factory() {

            override fun <In, Out> createConverter(
                cloudConfig: CloudConfig,
                inType: Type,
                outType: Type
            ): Converter<In, Out>? {
                // The target type arrives as outType and annotations are dropped; a fresh
                // converter is created for each request.
                return if (inType == CoreEntity::class.java) {
                    EntityConverter<Any>(outType, emptyArray(), cloudConfig) as Converter<In, Out>?
                } else super.createConverter(cloudConfig, inType, outType)
            }
        }

        fun getEntityFactory(): Converter.Factory {
            return ENTITY_FACTORY
        }

        fun getDefaultFactory(): Converter.DefaultFactory {
            return DEFAULT_FACTORY
        }
    }

    override fun convert(value: CoreEntity): T? {
        // Only primitive classes match the numeric and boolean branches; a boxed target such as
        // java.lang.Integer falls through to toEntity. Unparseable text yields null, and the
        // boolean branch yields false for anything but "true" in any letter case.
        return when (type) {
            String::class.java -> value.data1
            java.lang.Short.TYPE -> value.data1.toShortOrNull()
            Integer.TYPE -> value.data1.toIntOrNull()
            java.lang.Long.TYPE -> value.data1.toLongOrNull()
            java.lang.Float.TYPE -> value.data1.toFloatOrNull()
            java.lang.Double.TYPE -> value.data1.toDoubleOrNull()
            java.lang.Boolean.TYPE -> java.lang.Boolean.parseBoolean(value.data1)
            else -> toEntity(value)
        } as T
    }

    override fun convertQuery(value: Map<String, String>): Map<String, String> {
        return try {
            val clz = type as Class<*>
            // Primitive classes are not assignable to Any's Java class and, like String, pass the
            // map through unchanged. A type that is not a Class throws on the cast, and the catch
            // then also returns the map unchanged.
            if (!Any::class.java.isAssignableFrom(clz) || clz == String::class.java) value else {
                val resultMap: MutableMap<String, String> = ConcurrentHashMap()
                val declaredFields = clz.declaredFields
                val needParseFields = arrayListOf<Field>()
                for (field in declaredFields) {
                    // Only fields whose names appear as keys are considered, and of those only
                    // annotated ones reach the result, so unmatched keys are dropped.
                    if (value.containsKey(field.name))
                        needParseFields.add(field)
                }
                for (field in needParseFields) {
                    val anno = field.getAnnotation(DataField::class.java)
                    if (anno != null) {
                        // For example, a field title annotated with index 3 turns {title=a} into
                        // {data3=a}.
                        val keyActual = "data" + anno.index
                        resultMap[keyActual] =
                            value[field.name].toString()
                    }
                }
                resultMap
            }
        } catch (e: Exception) {
            ConverterLogger.d("EntityConverterImpl", e.message ?: "convertQueryError", e)
            value
        }
    }

    /**
     * Handles only String and primitive field types; any other type, boxed wrappers included,
     * returns null and the field keeps its constructed value.
     */
    private fun parseValue(dataStr: String, type: Type): Any? {
        return when (type) {
            String::class.java -> dataStr
            java.lang.Short.TYPE -> dataStr.toShortOrNull()
            Integer.TYPE -> dataStr.toIntOrNull()
            java.lang.Long.TYPE -> dataStr.toLongOrNull()
            java.lang.Float.TYPE -> dataStr.toFloatOrNull()
            java.lang.Double.TYPE -> dataStr.toDoubleOrNull()
            java.lang.Boolean.TYPE -> java.lang.Boolean.parseBoolean(dataStr)
            else -> null
        }
    }

    private fun toEntity(entity: CoreEntity): T? {
        return try {
            val clz: Class<*> = type as Class<*>
            // newInstance needs an accessible no-argument constructor; if it throws, the catch
            // below returns null for the whole entity.
            val obj: T? = clz.newInstance() as T?
            @Suppress("UNCHECKED_CAST")
            if (obj != null) {
                for (field in clz.declaredFields) {
                    val anno = field.getAnnotation(DataField::class.java)
                    if (anno != null) {
                        // Indices 1 to 19 select data1 to data19; any other index gives null and
                        // leaves the field untouched.
                        val objValue: Any? = when (anno.index) {
                            1 -> parseValue(entity.data1, field.type)
                            2 -> parseValue(entity.data2, field.type)
                            3 -> parseValue(entity.data3, field.type)
                            4 -> parseValue(entity.data4, field.type)
                            5 -> parseValue(entity.data5, field.type)
                            6 -> parseValue(entity.data6, field.type)
                            7 -> parseValue(entity.data7, field.type)
                            8 -> parseValue(entity.data8, field.type)
                            9 -> parseValue(entity.data9, field.type)
                            10 -> parseValue(entity.data10, field.type)
                            11 -> parseValue(entity.data11, field.type)
                            12 -> parseValue(entity.data12, field.type)
                            13 -> parseValue(entity.data13, field.type)
                            14 -> parseValue(entity.data14, field.type)
                            15 -> parseValue(entity.data15, field.type)
                            16 -> parseValue(entity.data16, field.type)
                            17 -> parseValue(entity.data17, field.type)
                            18 -> parseValue(entity.data18, field.type)
                            19 -> parseValue(entity.data19, field.type)
                            else -> null
                        }
                        // A null from parsing never overwrites the field's constructed value.
                        if (objValue != null) {
                            // Private fields must be made accessible before they can be assigned
                            // by reflection.
                            field.isAccessible = true
                            field[obj] = objValue
                        }
                    }
                }
                obj
            } else {
                null
            }
        } catch (e: Exception) {
            ConverterLogger.d("EntityConverterImpl", e.message ?: "convertToObjError", e)
            null
        }
    }
}
