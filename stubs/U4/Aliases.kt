// Stand-in: a renamed alias of the Flutter embedding's BinaryMessenger.
package U4

typealias a_2 = io.flutter.plugin.common.BinaryMessenger
