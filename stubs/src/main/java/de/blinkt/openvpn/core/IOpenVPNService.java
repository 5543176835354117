// Stand-in for the OpenVPN engine (no native openvpn, no tun device): see README.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;

/**
 * The in-process shape of the AIDL interface: the Stub is a Binder that is the interface.
 */
public interface IOpenVPNService extends IInterface {
    void registerStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    void unregisterStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    void configure(int iconRes, String profileName) throws RemoteException;

    void startVPN(String config) throws RemoteException;

    void disconnect() throws RemoteException;

    TrafficStatus getTrafficStats() throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNService {
        public static IOpenVPNService asInterface(IBinder binder) {
            // Throws for a remote binder, which an AIDL-generated Stub wraps instead.
            return (IOpenVPNService) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
