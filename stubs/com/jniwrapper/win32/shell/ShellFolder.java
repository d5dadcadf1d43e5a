/*
 * Plain stand-in for the Windows shell's special folders (a native library of the Windows host).
 * Written for this project from its one caller (app/lifecycle/SettingsManager): each folder is a
 * folder of this machine, the user's home.
 */
package com.jniwrapper.win32.shell;

import java.io.File;

public class ShellFolder extends File {
    public static final ShellFolder COMMON_APPDATA = new ShellFolder(System.getProperty("user.home"));

    private ShellFolder(String path) {
        super(path);
    }
}
