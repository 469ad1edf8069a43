// Stand-in for the SDK's Flutter plugin's initialize step (com.netease.nimflutter.initialize.a):
// made from the name FunctionRouter hands it.
package com.netease.nimflutter.initialize

class a(val name: String)
