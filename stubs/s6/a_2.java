// Stand-in: a renamed ML Kit firelog model, named here only as a class literal.
package s6;

public final class a_2 {}
