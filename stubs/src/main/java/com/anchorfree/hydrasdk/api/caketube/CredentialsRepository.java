// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api.caketube;

import com.anchorfree.hydrasdk.api.response.Credentials;

public interface CredentialsRepository {
    void store(Credentials credentials);

    void reset();
}
