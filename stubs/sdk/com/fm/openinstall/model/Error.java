/* Stand-in for OpenInstall's error (see OpenInstall); the stand-in reports none. */
package com.fm.openinstall.model;

public class Error {
    public boolean shouldRetry() {
        return false;
    }
}
