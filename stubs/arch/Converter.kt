// Stand-in for a library's one-argument function interface (renamed arch.Converter): the same
// interface as app.common.Converter.
package arch

typealias Converter = app.common.Converter
