/*
 * Checks the Binder plumbing of IExternalCertificateProvider under Robolectric. asInterface must
 * return a local Stub unchanged and wrap any other binder in a Proxy. The Proxy must send each
 * call under the interface descriptor with the matching transaction code. An exception written by
 * the far side must surface in the caller as a Java exception. The static sDefaultImpl must answer
 * calls that the far side leaves unhandled.
 */
package app.vpn.aidl

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IExternalCertificateProviderTest {
    /**
     * This must equal the Stub's descriptor, because the remote's enforceInterface throws if the
     * proxy wrote a different one.
     */
    private val descriptor = "de.blinkt.openvpn.api.ExternalCertificateProvider"

    /** Plays the other app's provider: answers codes 2 and 1, and refuses the alias "denied". */
    private val remote = object : Binder() {
        // The test's calls fix code 2 as getCertificate and code 1 as signData. Returning false
        // for any other code tells the caller the transaction was not handled.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(descriptor)
            val alias = data.readString()
            when {
                code != 1 && code != 2 -> return false
                // writeException stores the exception in the reply, and the proxy's readException
                // rethrows it in the caller, which is how the test below receives a
                // SecurityException.
                alias == "denied" -> reply!!.writeException(SecurityException("denied"))
                else -> {
                    reply!!.writeNoException()
                    // signData's answer is the input reversed, so {1, 2, 3} comes back as {3, 2,
                    // 1}.
                    reply.writeByteArray(if (code == 2) "cert:$alias".toByteArray() else data.createByteArray()!!.reversedArray())
                }
            }
            return true
        }
    }

    private open class Local : IExternalCertificateProvider.Stub() {
        /**
         * The fixed bytes show which side answered a call, as opposed to the remote's "cert:"
         * replies.
         */
        override fun getCertificate(alias: String) = "default".toByteArray()
        override fun signData(alias: String, data: ByteArray) = "default-signed".toByteArray()
        override fun asBinder(): IBinder = this
    }

    @Test
    fun asInterfaceAndProxyCarryCallsThroughBinder() {
        assertNull(IExternalCertificateProvider.Stub.asInterface(null))
        // attachInterface registers the object under the descriptor, so asInterface finds it
        // through queryLocalInterface and returns it without a Proxy.
        val local = Local().apply { attachInterface(this, descriptor) }
        assertSame(local, IExternalCertificateProvider.Stub.asInterface(local))

        // The remote never called attachInterface, so asInterface must wrap it in a Proxy that
        // forwards to it.
        val proxy = IExternalCertificateProvider.Stub.asInterface(remote)
        assertTrue(proxy is IExternalCertificateProvider.Stub.Proxy)
        assertSame(remote, proxy.asBinder())
        assertArrayEquals("cert:vpn".toByteArray(), proxy.getCertificate("vpn"))
        assertArrayEquals(byteArrayOf(3, 2, 1), proxy.signData("vpn", byteArrayOf(1, 2, 3)))
        val error = runCatching { proxy.getCertificate("denied") }.exceptionOrNull()
        assertEquals("denied", (error as SecurityException).message)

        // sDefaultImpl is static state; the finally block clears it so later tests do not inherit
        // the fallback.
        IExternalCertificateProvider.Stub.Proxy.sDefaultImpl = Local()
        try {
            // The remote still handles code 2 itself, so the default is not used while the far
            // side answers.
            assertArrayEquals("cert:vpn".toByteArray(), proxy.getCertificate("vpn"))
            // A bare Binder returns false for codes 1 and 2, which sends the proxy to
            // sDefaultImpl.
            val unhandled = IExternalCertificateProvider.Stub.asInterface(object : Binder() {})
            assertArrayEquals("default".toByteArray(), unhandled.getCertificate("vpn"))
            assertArrayEquals("default-signed".toByteArray(), unhandled.signData("vpn", byteArrayOf(1)))
        } finally {
            IExternalCertificateProvider.Stub.Proxy.sDefaultImpl = null
        }
    }
}
