// Stand-in for an obfuscated scheduler class of the reactive library (outside code): e_4.b() is
// the background scheduler of the cloud-config observables.
package i2

import observable.Scheduler

abstract class g_2 {
    object e_4 {
        @JvmStatic
        fun b(): Scheduler = Scheduler.create()
    }
}
