// Stand-in: a renamed ML Kit firelog model, named here only as a class literal.
package x5;

public final class z_2 {}
