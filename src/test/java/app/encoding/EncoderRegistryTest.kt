/*
 * Checks that EncoderRegistry(0).configure registers 141 encoders, one per model class, and that
 * the shared encoder for R3_2 refuses to encode.
 */
package app.encoding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncoderRegistryTest {
    @Test
    fun configureRegistersOneEncoderPerModelAndThrowingEncodersRefuse() {
        val encoders = HashMap<Class<*>, a4.d_2>()
        // assertNull on each put fails the test if configure hands out the same class twice.
        EncoderRegistry(0).configure { type, encoder -> assertNull(encoders.put(type, encoder)) }
        assertEquals(141, encoders.size)
        assertSame(g1_2.a, encoders[j3_2::class.java])
        // The two w_2 classes, one of them in package x5, must get distinct encoders.
        assertNotSame(encoders[x5.w_2::class.java], encoders[w_2::class.java])

        val refusing = encoders[R3_2::class.java]!!
        assertSame(ThrowingEncoderTwoTypesB.INSTANCE, refusing)
        val model = R3_2()
        val refusal = assertThrows(UnsupportedOperationException::class.java) { refusing.encode(model, Any()) }
        assertEquals("cannot encode $model", refusal.message)
    }
}
