// Stands in for com.google.android.play.core.appupdate.AppUpdateInfo (Play In-App Update): what the
// Play Store knows about a newer version of the app.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final String packageName;
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;

    public AppUpdateInfo(String packageName, int availableVersionCode, int updateAvailability, int installStatus) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public String packageName() {
        return packageName;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** Only an available update can be installed, with either update type. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        // The type is ignored: any type counts as allowed when availability is 2, while Play also
        // checks the type.
        return updateAvailability == 2;
    }
}
