// Stand-in: the renamed firelog protobuf field property type, named only as a class literal.
package app.encoding;

public interface d_2 {}
