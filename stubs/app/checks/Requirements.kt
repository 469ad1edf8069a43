// Stand-in for CameraX's Preconditions (renamed app.checks.Requirements), message first; hands on
// to Guava's Preconditions.
package app.checks

import com.google.common.base.Preconditions

object Requirements {
    @JvmStatic
    fun checkState(message: String, expression: Boolean) = Preconditions.checkState(expression, message)

    @JvmStatic
    fun checkArgument(message: String, expression: Boolean) = Preconditions.checkArgument(expression, message)
}
