/*
 * Mutable holder for a priority, label, value type and enabled flag.
 */
package app.model

//参数容器
class ParamHolder {
    var priority: Int = 1           //优先级
    var label: String? = null
    var valueType: Class<*>? = null   //值类型
    var enabled: Boolean = false
}
