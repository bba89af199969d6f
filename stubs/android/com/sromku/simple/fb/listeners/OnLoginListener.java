// Stand-in for Simple Facebook's login listener (OnLoginListener).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnLoginListener {

    /** Logged in: the access token, the permissions granted and those declined. */
    void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    /** The login failed, with the reason. */
    void onFail(String reason);

    /** The login threw. */
    void onException(Throwable throwable);
}
