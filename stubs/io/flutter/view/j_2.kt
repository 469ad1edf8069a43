// Stand-in for a renamed Flutter consumer interface (io.flutter.view.j_2): takes one value.
package io.flutter.view

interface j_2 {
    fun accept(obj: Any?)
}
