/*
 * Defines a binder interface with two byte-array calls, one fetching a certificate by alias and
 * one signing data under an alias, plus the client side of the cross-process call.
 * Stub.asInterface returns null for a null binder, a same-process object directly, and otherwise
 * wraps the binder in Proxy, whose calls marshal arguments into a Parcel, transact, and read back
 * a byte array.
 */
package app.vpn.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExternalCertificateProvider extends IInterface {
    byte[] getCertificate(String alias) throws RemoteException;

    byte[] signData(String alias, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements IExternalCertificateProvider {
        public static IExternalCertificateProvider asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            // The descriptor must equal the interface token each Proxy call writes; a local object
            // of this type means no marshalling is needed.
            IInterface local = iBinder.queryLocalInterface("de.blinkt.openvpn.api.ExternalCertificateProvider");
            if (local != null && local instanceof IExternalCertificateProvider) {
                return (IExternalCertificateProvider) local;
            }
            return new Proxy(iBinder);
        }

        public static class Proxy implements IExternalCertificateProvider {
            public IBinder mRemote;
            public static IExternalCertificateProvider sDefaultImpl;

            public Proxy(IBinder remote) { mRemote = remote; }

            @Override
            public byte[] getCertificate(String alias) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("de.blinkt.openvpn.api.ExternalCertificateProvider");
                    _data.writeString(alias);
                    // Transaction codes are fixed: 2 selects getCertificate and 1 selects
                    // signData, and the receiving side must dispatch on the same numbers.
                    boolean _status = mRemote.transact(2, _data, _reply, 0);
                    // A false status with a default implementation set reroutes the call to it;
                    // otherwise readException rethrows any exception the remote side recorded
                    // before the array is read.
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createByteArray();
                    }
                    return getDefaultImpl().getCertificate(alias);
                } finally {
                    // The pooled parcels go back in finally, so they are released on the normal
                    // path, the fallback path and when readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() { return mRemote; }

            @Override
            public byte[] signData(String alias, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("de.blinkt.openvpn.api.ExternalCertificateProvider");
                    _data.writeString(alias);
                    _data.writeByteArray(data);
                    boolean _status = mRemote.transact(1, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.createByteArray();
                    }
                    return getDefaultImpl().signData(alias, data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static IExternalCertificateProvider getDefaultImpl() { return Proxy.sDefaultImpl; }
    }
}
