// Stand-in: the renamed firelog logger LoggerProvider hands out, named only as a type.
package app.encoding;

public final class K4 {}
