package entity

/** Meaning of the trace states: 1 cached and 101 updated are success, 200 failed and -8 deleted are failure. */
object ConfigState {
    fun isSuccess(state: Int): Boolean = state == 1 || state == 101

    fun isFailed(state: Int): Boolean = state == 200 || state == -8
}
