// Stand-in for a library's closing helper (renamed helpers.CloseHelper): the object it closes.
package helpers

class CloseHelper(val target: Any)
