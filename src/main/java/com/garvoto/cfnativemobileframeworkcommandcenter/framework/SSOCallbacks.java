/*
 * Callback contract with one no-argument, void method for retrieving a target link.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

public interface SSOCallbacks {

    /**
     * Retrive target link.
     */
    void handleRetriveTargetLink();
}
