/*
 * Stand-in: a small working replacement of the EasyPermissions API (pub.devrel.easypermissions) as
 * this app calls it, on the support library (the served 3.0.0 needs AndroidX). Marks a method that
 * EasyPermissions.onRequestPermissionsResult runs again once every permission of the request
 * code {@link #value()} was granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
