// Stand-in for the VPN provider's API SDK and its backend (no network, no server): see README.
package com.anchorfree.hydrasdk.api;

public class AuthMethod {
    final String login;
    final String password;

    private AuthMethod(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public static AuthMethod custom(String login, String password) {
        return new AuthMethod(login, password);
    }
}
