/*
 * Keeps just the login name from the API's User; fromUser is the only way to build one.
 */
package com.valtavo.service.model;

import com.anchorfree.hydrasdk.api.response.User;

public class UserInfo {

    private final String login;

    private UserInfo(String login) {
        this.login = login;
    }

    public static UserInfo fromUser(User user) {
        return new UserInfo(user.getLogin());
    }

    public String getLogin() {
        return login;
    }
}
