// Stand-in: the renamed protobuf int-encoding choice; only DEFAULT is used.
package app.encoding;

public enum c_2 { DEFAULT }
