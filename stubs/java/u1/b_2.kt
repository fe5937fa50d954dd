// Stand-in for the obfuscated cloud-config logger class (outside code): b_3 is its log hook,
// the cloud-config client's Logger.LogHook.
package u1

import log.Logger

class b_2 {
    interface b_3 : Logger.LogHook
}
