/*
 * Provides an eagerly created shared instance built on AccessHelper with module name
 * DefaultBuiltIns, calling initializeBuiltIns(false) only when useNative is true, the default.
 */
package builtins.loader

import storage.ModuleName

public class DefaultBuiltIns(useNative: Boolean = true) : AccessHelper(ModuleName("DefaultBuiltIns")) {
  init {
    if (useNative) {
      initializeBuiltIns(false)
    }
  }


  public companion object {
    private val defaultInstance: DefaultBuiltIns = DefaultBuiltIns()

    @JvmStatic
    public fun getDefaultInstance(): DefaultBuiltIns = defaultInstance
  }
}
