/*
 * Subclasses the support FileProvider unchanged, adding only a no-argument constructor.
 */
package com.belnevex.pro.hudongba.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

    public MyFileProvider() {

    }

}
