package com.garvoto.cfnativemobileframeworkcommandcenter.services.authentication;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * @description APIs provided for Authentication
 */
public interface iAuthServices {
    /**
     * If user name already exists in Shared Preference,
     * method will update the password field.
     * If user name doesn't exist in Shared Preference,
     * user name and password pair will be added in Shared Preference.
     * @param preference, Shared Preference reference
     * @param userName, User name/ID
     * @param password, Associate password to User name
     */
    public void addOrUpdateCredentials(SharedPreferences preference, String userName, String password);

    /**
     * This method will return ArrayList<User> object
     * from Shared Preference.
     * @param preference, Shared Preference reference
     * @return ArrayList<User> object
     */
    public ArrayList<User> getUserBundleList(SharedPreferences preference);

    /**
     * This method will update ArrayList<User> object
     * stored in Shared Preference.
     * Basically, this method is replacing the old object
     * reference with new reference within shared preference.
     * @param preference, Shared Preference reference
     * @param userBundleList, ArrayList<User> object to be
     *                        updated in Shared Preference.
     */
    public void updateUserBundleList(SharedPreferences preference, ArrayList<User> userBundleList);

    /**
     * This method will update flag for TouchID associated to User name.
     * @param preference, Shared Preference reference
     * @param userName, User name/ID
     * @param flag, Flag status to be stored in shared preference.
     */
    void updateTouchIdFlagStatus(SharedPreferences preference, String userName, boolean flag);
}
