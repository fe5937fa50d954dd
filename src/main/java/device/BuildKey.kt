package device

/** Key of a cached cloud-config client: one client per product and region. */
data class BuildKey(val productId: String, val region: String)
