// Stand-in for Simple Facebook's login listener (OnLoginListener),
// under the names its callers use.
package com.sromku.simple.fb.b;

import com.sromku.simple.fb.a_2;

import java.util.List;

public interface c {

    /** Logged in: the access token, the permissions granted and those declined. */
    void a(String accessToken, List<a_2> acceptedPermissions, List<a_2> declinedPermissions);

    /** The login failed, with the reason. */
    void a(String reason);

    /** The login threw. */
    void a(Throwable throwable);
}
