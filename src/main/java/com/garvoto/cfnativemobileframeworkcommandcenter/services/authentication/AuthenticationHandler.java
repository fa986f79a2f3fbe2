/*
 * Keeps a list of User records in a caller-supplied SharedPreferences, stored under the "users"
 * key as one Gson JSON array that EncryptDecryptUtil encrypts. The handler holds no data of its
 * own, so the preferences file is the only shared state. Each write decrypts and parses the whole
 * list, changes the matching entries, then serializes, encrypts and puts the whole list back.
 * getUserBundleList reads the same list for callers, and updateUserBundleList replaces it
 * wholesale.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.authentication;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AuthenticationHandler implements iAuthServices {
    /**
     * Created lazily, and only inside the synchronized getInstance.
     */
    private static AuthenticationHandler mAuthenticationHandler;

    private AuthenticationHandler() {

    }

    public static synchronized AuthenticationHandler getInstance() {
        if (mAuthenticationHandler == null) {
            mAuthenticationHandler = new AuthenticationHandler();
        }
        return mAuthenticationHandler;
    }

    @Override
    public void addOrUpdateCredentials(SharedPreferences preference, String username, String password) {
        // All changes go through this one editor and are committed once at the end, even when
        // nothing was put.
        SharedPreferences.Editor dlEditor = preference.edit();
        // Check if entry found in Shared preference
        if(!preference.contains("users")){
            
            // With no stored list yet, a one-element list holding just this user is written.
            ArrayList<User> users = new ArrayList<User>();
            User userObj = new User(username);
            userObj.setPassword(password);
            users.add(userObj);
            Gson gson = new Gson();
            String json = gson.toJson(users);
            try {
                // If encryption throws, nothing is put, so the commit below leaves "users" absent.
                dlEditor.putString("users", EncryptDecryptUtil.encrypt(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            ArrayList<User> users = null;
            Gson gson = new Gson();
            String json = null;
            try {
                json = EncryptDecryptUtil.decrypt(preference.getString("users", null));
                // The TypeToken keeps the generic element type, so Gson builds User objects rather
                // than plain maps.
                Type type = new TypeToken<ArrayList<User>>(){}.getType();
                users = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean nameFound = false;
            // If decrypting or parsing failed, users stays null and the stored value is left
            // untouched.
            if (users != null) {
                // The loop does not stop at the first match, so every entry with this name gets
                // the password; entries with an empty name are never matched. For example, with
                // stored names [a, b] and username "c", nothing matches and "c" is appended,
                // giving [a, b, c].
                for (User userObj : users) {
                    if (!TextUtils.isEmpty(userObj.getUserName())) {
                        if (TextUtils.equals(username, userObj.getUserName())) {
                            userObj.setPassword(password);
                            nameFound = true;
                        }
                    }
                }
                if (!nameFound) {// Name not found
                    User user = new User(username);
                    user.setPassword(password);
                    users.add(user);
                }

                gson = new Gson();
                json = gson.toJson(users);
                try {
                    dlEditor.putString("users", EncryptDecryptUtil.encrypt(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        dlEditor.commit();
    }

    @Override
    public ArrayList<User> getUserBundleList(SharedPreferences preference) {
        // This empty list is always replaced, either by Gson's result or by the null return below.
        ArrayList<User> userBundleList = new ArrayList<User>();
        Gson gson = new Gson();
        String json = preference.getString("users", null);
        try {
            json = EncryptDecryptUtil.decrypt(json);
            Type type = new TypeToken<ArrayList<User>>(){}.getType();
            userBundleList = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns null rather than an empty list, so callers must check for it.
            return null;
        }

        return userBundleList;
    }

    @Override
    public void updateUserBundleList(SharedPreferences preference, ArrayList<User> userBundleList) {
        SharedPreferences.Editor dlEditor = preference.edit();
        Gson gson = new Gson();
        // The whole stored list is replaced; the commit runs only if encryption succeeds.
        String json = gson.toJson(userBundleList);
        try {
            dlEditor.putString("users", EncryptDecryptUtil.encrypt(json));
            dlEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTouchIdFlagStatus(SharedPreferences preference, String userName, boolean flag) {
        SharedPreferences.Editor dlEditor = preference.edit();
        // Check if entry found in Shared preference
        if(!preference.contains("users")){
            // A user created here has only the flag set and no password.
            ArrayList<User> users = new ArrayList<User>();
            User userObj = new User(userName);
            userObj.setTouchIdStatus(flag);
            users.add(userObj);
            Gson gson = new Gson();
            String json = gson.toJson(users);
            try {
                dlEditor.putString("users", EncryptDecryptUtil.encrypt(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            ArrayList<User> users = null;
            Gson gson = new Gson();
            String json = null;
            try {
                json = EncryptDecryptUtil.decrypt(preference.getString("users", null));
                Type type = new TypeToken<ArrayList<User>>(){}.getType();
                users = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike addOrUpdateCredentials, an unknown name is not added; the list is then
            // written back unchanged.
            if (users != null) {
                for (User userObj : users) {
                    if (!TextUtils.isEmpty(userObj.getUserName())) {
                        if (TextUtils.equals(userName, userObj.getUserName())) {
                            userObj.setTouchIdStatus(flag);
                        }
                    }
                }

                gson = new Gson();
                json = gson.toJson(users);
                try {
                    dlEditor.putString("users", EncryptDecryptUtil.encrypt(json));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        dlEditor.commit();
    }
}
