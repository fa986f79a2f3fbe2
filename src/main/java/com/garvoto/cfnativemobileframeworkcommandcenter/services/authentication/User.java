/*
 * Holds one user's name, fixed at construction, plus a password and a touch ID flag that callers
 * set afterwards.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.authentication;

/**
 * A user whose credentials are kept for touch ID login.
 */
public class User {
    private String userName;
    private String password;
    /**
     * Defaults to false, so a new User has touch ID off until setTouchIdStatus(true).
     */
    private boolean touchIdStatus;

    public User(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getTouchIdStatus() {
        return touchIdStatus;
    }

    public void setTouchIdStatus(boolean touchIdStatus) {
        this.touchIdStatus = touchIdStatus;
    }
}
