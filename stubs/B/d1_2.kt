// Stand-in for a renamed library class (B.d1_2): a holder whose result i is read back.
package B

class d1_2 { @JvmField var i: Any? = null }
