/*
 * Contract for objects that report one integer position; no range is enforced here.
 */
package com.uuzuche.lib_zxing;

public interface IBindOrganize {
    int getPosition();
}
