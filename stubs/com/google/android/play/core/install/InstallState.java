// Stands in for com.google.android.play.core.install.InstallState (Play In-App Update): the state of
// an update download or install.
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
