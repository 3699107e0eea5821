/*
 * Command-line tool that prints every object the vault search finds with MXFS_INTRASH set to true,
 * followed by the count and the elapsed time. It reads the vault file from the current directory,
 * parses options into Config, runs one FastSearchUtils.findWithAttributes call and disposes the
 * vault afterwards.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.io.IOException;

public class ListInTrash {

    public static void main(String[] args) {
        // Any failure, such as a malformed --querypagesize number, is printed with its stack trace
        // and ends the process with status 1 through exit.
        try {
            File vaultFile = VaultFileLoader.findVaultFileInCurrentDir();
            Vault v = ToolsUtils.createVault(vaultFile);

            Config cfg = new Config();
            parseAgrs(args, cfg);

            execute(v, cfg);
            // Reached only when execute returns normally; after an exception the vault is not
            // disposed.
            v.dispose();
        } catch (Throwable e) {
            e.printStackTrace();
            exit(e.getMessage());
        }
    }

    private static void execute(Vault v, Config cfg) throws IOException {
        // this prints all items in trash
        long start = System.currentTimeMillis();

        FastSearchUtils fsu = new FastSearchUtils(v, cfg.queryPageSize, cfg.oidOnly);

        Attribute inTrash = new Attribute("MXFS_INTRASH", true);
        // When oidOnly is false the search also requests file name, category, creation time and
        // length, which then appear in each printed result.
        FastSearchUtils.FastSearchResult[] res = fsu.findWithAttributes(inTrash);

        // Measures only the search; printing the results is not counted.
        long took = System.currentTimeMillis() - start;

        for (FastSearchUtils.FastSearchResult r : res) {
            System.out.println(r);
        }

        System.out.println("Found children: " + res.length);
        System.out.println("Took [ms]: " + took);
    }

    private static void usage() {
        System.out.println("Usage:");
        System.out.println("    [--help] [--oidonly=true] [--querypagesize=1000]");
        System.out.println("");
        System.out.println("--help          - usage (this) information");
        System.out.println("--oidonly       - print only object IDs (do not print basic object metadata)");
        System.out.println("--querypagesize - size of a single internal result page used during search");
        System.out.println("");

        System.exit(0);
    }

    private static void exit(String msg) {
        System.out.println("Error:" + msg);
        System.exit(1);
    }

    private static void parseAgrs(String[] args, Config cfg) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--querypagesize=")) {
                String val = args[i].substring("--querypagesize=".length());
                cfg.queryPageSize = Integer.parseInt(val);
            } else if (args[i].startsWith("--oidonly=")) {
                String val = args[i].substring("--oidonly=".length());
                cfg.oidOnly = Boolean.parseBoolean(val);
            } else if (args[i].startsWith("--help")) {
                usage();
            } else {
                // Any other argument ends the process with status 1.
                exit("Unrecognized option: " + args[i]);
            }
        }

        if (cfg.queryPageSize <= 0) {
            System.out.println("Using default query page size: 1000");
            cfg.queryPageSize = 1000;
        }
    }

    private static class Config {
        int queryPageSize;

        /**
         * Defaults to true, so only OIDs are printed unless --oidonly=false is given.
         */
        boolean oidOnly = true;
    }

}
