// Stand-in for Simple Facebook's profile listener (OnProfileListener).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {

    /** The profile with the requested properties. */
    void onComplete(Profile profile);

    /** The request failed, with the reason. */
    void onFail(String reason);

    /** The request threw. */
    void onException(Throwable throwable);
}
