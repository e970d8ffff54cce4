// Stands in for com.mikelau.croperino.CroperinoConfig (Croperino image crop library): the name of the
// working image file and the directories it lives in, kept for CroperinoFileUtil.
package com.mikelau.croperino;

public class CroperinoConfig {
    private static String imageName;
    private static String directory;
    private static String rawDirectory;

    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
        CroperinoConfig.rawDirectory = rawDirectory;
    }

    static String getImageName() {
        return imageName;
    }

    static String getRawDirectory() {
        return rawDirectory;
    }
}
