// Stand-in (outside code): the descriptor framework's set of built-in classes a platform allows.
package builtins.loader

import names.FqNameUnsafe

open class AllowedBuiltIns(val allowedFqNames: Collection<FqNameUnsafe>)
