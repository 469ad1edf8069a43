// Stand-in: a renamed ML Kit firelog model, named here only as a class literal.
package app.encoding;

public final class z_2 {}
