// Stand-in for the OpenVPN engine (no native openvpn, no tun device): see README.
package de.blinkt.openvpn.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The in-process shape of the AIDL interface: the Stub is a Binder that is the interface.
 */
public interface IOpenVPNStatusCallback extends IInterface {
    void newStatus(String uuid, String state, String message, String level) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNStatusCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
