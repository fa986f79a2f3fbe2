package com.garvoto.cfnativemobileframeworkcommandcenter.services.location;

import android.app.Activity;

/**
 * @description APIs provided for Location
 */
public interface iLocationServices {

    public void findLocation(Activity _activity);

}
