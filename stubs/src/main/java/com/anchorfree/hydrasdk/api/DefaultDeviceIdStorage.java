// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

import android.content.Context;

public class DefaultDeviceIdStorage {
    public DefaultDeviceIdStorage(Context context) {
    }
}
