// Stand-in for a library's one-argument function interface (renamed functional.Mapper): the same
// interface as app.function.Mapper.
package functional

typealias Mapper = app.function.Mapper
