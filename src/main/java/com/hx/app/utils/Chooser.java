/*
 * Shared int constants with the distinct values 2 through 5.
 */
package com.hx.app.utils;

public interface Chooser {
    int TAKE_PICTURE = 2;
    int SELECT_PICTURE = 3;
    int TAKE_PICTURE_LAB = 4;
    int SELECT_PICTURE_LAB = 5;
}
