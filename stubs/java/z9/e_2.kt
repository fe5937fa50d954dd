// Stand-in for the obfuscated OkHttp Call (z9.e_2): holds an okhttp3.Call.
package z9

import java.io.IOException
import okhttp3.Call

class e_2 internal constructor(internal val real: Call) {
    /** execute */
    @Throws(IOException::class)
    fun d(): f0_2 = f0_2(real.execute())
}
