/*
 * Scans the working directory for files whose names end in ".vault" and returns the single match;
 * finding none or more than one prints an error and ends the process with status 1.
 */
package com.om.mxs.client.tools;

import java.io.File;

/**
 * Finds the single vault file in the current dir.
 *
 */
class VaultFileLoader {

    static File findVaultFileInCurrentDir() {
        File f = new File(".");
        File[] files = f.listFiles();
        File vf = null;
        for (File file : files) {
            if(file.getName().endsWith(".vault")) {
                if(vf == null) {
                    vf = file;
                }
                else {
                    // exit never returns, so the scan stops at the second match.
                    exit("More than one vault file in the current directory");
                }
            }
        }
        if(vf == null) {
            exit("Cannot find vault file in the current directory");
        }
        return vf;
    }

    private static void exit(String msg) {
        System.out.println("Error:" +msg);
        System.exit(1);
    }
}
