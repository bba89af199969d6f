package com.tortador.utils;

/**
 * Set by a screen through BaseActivity.setRunningActivityClbck; called on the main thread when a
 * counter changes while that screen is the running one, so it can refresh its action bar.
 */
public interface ActivityCallback {
    void onRefresh();
}
