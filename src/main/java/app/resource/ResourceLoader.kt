/*
 * Opens a classpath resource through this class's loader, falling back to the system class loader.
 */
package app.resource

import java.io.InputStream

class ResourceLoader {
    fun openResource(path: String): InputStream? {
        val resource = ResourceLoader::class.java.classLoader?.getResourceAsStream(path)
        return resource ?: ClassLoader.getSystemResourceAsStream(path)
    }
}
