/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.sync;

public class TargetFramework {
}
