/*
 * Client-side binder interface for pushing FFT byte arrays to another process. Proxy marshals each
 * array with the listener's interface token into a Parcel, sends it as transaction 1 and waits for
 * the reply.
 */
package com.pelmetec.muvizedge.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FftDataListener extends IInterface {
    abstract class Stub extends Binder implements FftDataListener {
        public static class Proxy implements FftDataListener {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendFftData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.pelmetec.muvizedge.service.v1.IpcFftDataListener");
                    _data.writeByteArray(data);
                    // Flags 0 makes the call synchronous, so the caller blocks until the remote
                    // side has handled it.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side reported; both parcels are recycled
                    // whether or not it throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    void sendFftData(byte[] data) throws RemoteException;
}
