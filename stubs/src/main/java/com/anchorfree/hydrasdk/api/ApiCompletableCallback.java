// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

import com.anchorfree.hydrasdk.exceptions.ApiException;

public interface ApiCompletableCallback {
    ApiCompletableCallback EMPTY = new ApiCompletableCallback() {
        @Override
        public void complete() {
        }

        @Override
        public void error(ApiException error) {
        }
    };

    void complete();

    void error(ApiException error);
}
