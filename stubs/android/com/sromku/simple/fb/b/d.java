// Stand-in for Simple Facebook's profile listener (OnProfileListener),
// under the names its callers use.
package com.sromku.simple.fb.b;

import com.sromku.simple.fb.entities.Profile;

public interface d {

    /** The profile with the requested properties. */
    void a(Profile profile);

    /** The request failed, with the reason. */
    void a(String reason);

    /** The request threw. */
    void a(Throwable throwable);
}
