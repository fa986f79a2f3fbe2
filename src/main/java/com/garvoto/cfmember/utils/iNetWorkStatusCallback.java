package com.garvoto.cfmember.utils;

public interface iNetWorkStatusCallback {

    /**
     * Handles the network status while the application is running actively.
     * If network is unavailable, this method will notify the application that Network is not available
     */
    void internetConnectionStatus(boolean isConnected);
}
