// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

import com.anchorfree.hydrasdk.exceptions.ApiException;

public interface ApiCallback {
    void success(ApiRequest request, Object data);

    void failure(ApiException error);
}
