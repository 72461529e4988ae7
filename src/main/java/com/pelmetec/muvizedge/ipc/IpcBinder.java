/*
 * Service-side binder dispatcher for two calls. Code 1 reports whether the required permissions
 * are held, and code 2 registers or clears the remote FFT listener on the shared AudioVisualizer.
 * Each call first checks the interface token. Subclasses must be IpcService.ServiceBinder, since
 * both calls cast this to reach the service context.
 */
package com.pelmetec.muvizedge.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.billing.AppUtils;
import app.billing.AudioVisualizer;

import com.pelmetec.muvizedge.service.IpcService;

public abstract class IpcBinder extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public IpcBinder() {
        // Attaching the descriptor lets queryLocalInterface return this object to same-process
        // callers instead of a proxy.
        attachInterface(this, "com.pelmetec.muvizedge.service.v1.IpcInterface");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface("com.pelmetec.muvizedge.service.v1.IpcInterface");
            boolean hasPermission = AppUtils.hasRequiredPermissions(((IpcService.ServiceBinder) this).service.context);
            reply.writeNoException();
            // Writes 1 when the permissions are held and 0 otherwise.
            reply.writeInt(hasPermission ? 1 : 0);
            return true;
        } else if (code == 2) {
            data.enforceInterface("com.pelmetec.muvizedge.service.v1.IpcInterface");
            // A null binder clears the IPC listener, which may disable capture.
            IBinder b = data.readStrongBinder();
            FftDataListener fftDataListener = null;
            if (b != null) {
                IInterface localInterface = b.queryLocalInterface("com.pelmetec.muvizedge.service.v1.IpcFftDataListener");
                // A same-process listener is used directly; any other binder is wrapped in a Proxy
                // that marshals each call.
                if (localInterface == null || !(localInterface instanceof FftDataListener)) {
                    fftDataListener = new FftDataListener.Stub.Proxy(b);
                } else {
                    fftDataListener = (FftDataListener) localInterface;
                }
            }
            AudioVisualizer.getInstance(((IpcService.ServiceBinder) this).service.context).setIpcListener(fftDataListener);
            reply.writeNoException();
            return true;
        } else if (code != IBinder.INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // Answers the standard descriptor query with this interface's name.
            reply.writeString("com.pelmetec.muvizedge.service.v1.IpcInterface");
            return true;
        }
    }
}
