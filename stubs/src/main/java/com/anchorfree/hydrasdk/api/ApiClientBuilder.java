// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.caketube.TokenRepository;

/**
 * The network layer, client info, logging and IDFA settings are taken and unused: the stand-in
 * answers in-process.
 */
public class ApiClientBuilder {
    private TokenRepository tokenRepository;
    private CredentialsRepository credentialsRepository;

    public ApiClientBuilder tokenRepository(TokenRepository tokenRepository) {
        this.tokenRepository = tokenRepository;
        return this;
    }

    public ApiClientBuilder credentialsRepository(CredentialsRepository credentialsRepository) {
        this.credentialsRepository = credentialsRepository;
        return this;
    }

    public ApiClientBuilder networkLayer(NetworkLayer networkLayer) {
        return this;
    }

    public ApiClientBuilder clientInfo(ClientInfo clientInfo) {
        return this;
    }

    public ApiClientBuilder debugLogging(boolean debugLogging) {
        return this;
    }

    public ApiClientBuilder idfaEnabled(boolean idfaEnabled) {
        return this;
    }

    public ApiClient build() {
        return new ApiClient(tokenRepository, credentialsRepository);
    }
}
