/*
 * Command-line tool that sets one string attribute on one object in a vault. main parses the
 * arguments into a Config and checks that the vault file, object id and key/value are present and
 * well formed. It then builds an UpdateAttribute and runs execute, which opens the vault, looks up
 * the object, writes the string through its attribute view and disposes the vault. Any IOException
 * from parsing, checking or execute ends with the usage text and exit status 1.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.io.IOException;

public class UpdateAttribute {

    /**
     * Holds the parsed arguments; each field stays null until its option is seen.
     */
    static class Config {
        File vaultFile;
        public String oid;
        public String key , val;
    }

    private final Config _cfg;

    /**
     * Kept as a field so the finally block in execute can dispose whatever vault was opened.
     */
    private Vault _vault;

    public UpdateAttribute(Config cfg) {
        _cfg = cfg;
    }

    private void execute() throws IOException {

        // Any IOException from opening the vault, finding the object or writing the attribute is
        // rethrown with the connection message and the original as cause.
        try {
            _vault = ToolsUtils.createVault(_cfg.vaultFile);
            MxsObject object = _vault.getObject(_cfg.oid);
            ObjectTypedAttributeView view = object.getAttributeView();

            view.writeString(_cfg.key, _cfg.val);
        }
        catch(IOException e) {
            throw new IOException("Failed to establish connection", e);
        }
        finally {
            // Null when createVault itself failed, leaving nothing to dispose.
            if(_vault != null) {
                _vault.dispose();
            }
        }
    }

    /**
     * Options may come in any order, a later repeat overwrites an earlier one, and unrecognised
     * arguments are ignored.
     */
    private static void parseAgrs(String[] args, Config cfg) throws IOException {
        for (int i = 0; i < args.length; i++) {
            if(args[i].startsWith("--vaultfile=")) {
                // Twelve is the length of "--vaultfile=", so the rest is the path.
                String val = args[i].substring(12);
                File f = new File(val);
                if(!f.exists()) {
                    throw new IOException("Vault file does not exist: " +f);
                }
                if(!f.isFile()) {
                    throw new IOException("Vault file path does not point to a file: " +f);
                }
                cfg.vaultFile = f;
            }
            else if(args[i].startsWith("--oid")) {
                // Skips six characters, the length of "--oid=".
                String oid = args[i].substring(6);
                cfg.oid =oid;
            }
            else if(args[i].startsWith("--attr=")) {
                String val = args[i].substring(7);
                // Limit 2 splits only at the first '=': "--attr=color=" gives key "color" and an
                // empty value, while "--attr=color" gives a single part.
                String[] split = val.split("=", 2);

                cfg.key = split[0];
                if(split.length == 1) {
                    cfg.val = "";
                }
                else {
                    cfg.val = split[1];
                }
            }
        }
    }

    private static void usage() {
        System.out.println();
        System.out.println("Updates String attribute on an object to a given value.");
        System.out.println();
        System.out.println("Usage:");

        System.out.println("    --vaultfile=absolute_path_to_file --oid=yourobjectid --attr=key=val");
        System.out.println();
        System.out.println("--vaultfile      - absolute path to the vault file");
        System.out.println("--oid            - ID of an object on which attribute should be added/updated");
        System.out.println("--attr           - key/value pair that should be added/updated on the object.");
        System.out.println("                   Empty value is supported by specifying \"\"");
        System.out.println();
    }

    private static void exit(Vault vault, int error) {
        if(vault != null) {
            vault.dispose();
        }
        usage();
        System.exit(error);
    }

    public static void main(String[] args) {
        Config cfg = new Config();
        try {
            parseAgrs(args , cfg);

            if(cfg.vaultFile == null) {
                throw new IOException("Missing argument --vaultfile");
            }
            if(cfg.oid == null) {
                throw new IOException("Illegal oid: " + cfg.oid);
            }
            // The key must be non-empty and free of '='; the value may be empty but must not
            // contain '=', so "--attr=a=b=c" is rejected here.
            if(cfg.key == null || cfg.key.isEmpty() || cfg.key.contains("=")) {
                throw new IOException("Illegal key: " + cfg.key);
            }
            if(cfg.val == null || cfg.val.contains("=")) {
                throw new IOException("Illegal val: " + cfg.val);
            }

            UpdateAttribute ua = new UpdateAttribute(cfg);
            ua.execute();
        }
        catch(IOException e) {
            System.out.println("ERROR parsing arguments: " +e.getMessage());
            // No vault is open at this point, because execute disposes its own in its finally
            // block.
            exit(null, 1);
        }
    }
}
