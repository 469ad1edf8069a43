// Stand-in for a library's value holder (renamed wrappers.Wrapper).
package wrappers

class Wrapper(val value: Any?)
