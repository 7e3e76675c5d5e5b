/*
 * Stand-in for the permission_utils library, which no registry here serves: the answer
 * callback that PermissionUtil hands a permission request's result to.
 */
package com.github.kayvannj.permission_utils;

public abstract class Func2 {
    protected abstract void call(int requestCode, String[] permissions, int[] grantResults);
}
