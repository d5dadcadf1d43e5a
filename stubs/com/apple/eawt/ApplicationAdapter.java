/*
 * Plain stand-in for the macOS application host's event adapter (part of the macOS host program).
 * Written for this project from its one caller (ui2/MacAppAdapter): it receives no host events here.
 */
package com.apple.eawt;

public class ApplicationAdapter {
    public ApplicationAdapter() {
    }
}
