// Stand-in for the obfuscated OkHttp MultipartBody (z9.z_2) and its builder (z_2.a_2): holds an okhttp3.MultipartBody.
package z9

import okhttp3.MultipartBody

class z_2 internal constructor(real: MultipartBody) : e0_2(real) {
    class a_2 {
        private val real = MultipartBody.Builder()

        /** addFormDataPart */
        fun a(name: String, value: String): a_2 = apply { real.addFormDataPart(name, value) }

        /** build */
        fun d(): z_2 = z_2(real.build())

        /** setType */
        fun e(type: y_2): a_2 = apply { real.setType(type.real) }
    }

    companion object {
        /** FORM */
        @JvmField
        val f = y_2(MultipartBody.FORM)
    }
}
