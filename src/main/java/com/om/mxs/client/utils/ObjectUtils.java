/*
 * Command-line utility that finds or deletes objects through an RPC client. execute reads the
 * vault file path and the operation from the arguments, loads the vault file as Java properties,
 * builds an InternalRpcClient from them, and runs either the find or the delete step. Parsed
 * options live in static fields shared by these steps, so state from one execute call carries into
 * the next in the same JVM. A missing vault or operation prints usage and exits with status -1.
 */
package com.om.mxs.client.utils;

import com.om.mxs.client.Client;
import com.om.mxs.client.InternalRpcClient;
import com.om.mxs.client.SearchTerm;
import com.om.mxs.util.OID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ObjectUtils {

    private static final String SYS_ATTR = "__mxs__"; // system metadata
    /**
     * Search attribute name under which each requested return key is sent.
     */
    private static final String RTN_ATTR = "__mxs__rtn_attr"; // return attribute

    private static String vaultpath = null;
    private static String inputpath = null;
    /**
     * Filled by loadVaultDetails; createClient reads its keys.
     */
    private static Properties vaultProps;

    private static Client client;

    /**
     * At most one of these is set, because parseCommand stops at the first -op argument.
     */
    private static boolean find = false;
    private static boolean delete = false;

    // Search criteria collected from the command line.
    private static Set<String> keywords = new HashSet<String>();
    /**
     * Exact-match attribute filters from arguments such as "color=red".
     */
    private static Map<String, String> attrs = new HashMap<String, String>();
    private static Set<String> returnKeys = new HashSet<>();

    public static void main(String[] args) {
        try {
            execute(args);
        }
        catch(Exception e) {
            // Any failure, including the RuntimeExceptions from parsing and file checks, prints
            // its stack trace and the usage text, then exits.
            e.printStackTrace();
            printParamsAndExit(args);
        }
    }

    public static void execute(String[] args) throws IOException {

        if(!parseVault(args)) {
            System.out.println("No vault details given");
            printParamsAndExit(args);
        }
        // The vault is parsed first, so a malformed -vaultfile throws before the operation is
        // examined.
        if(!parseCommand(args)) {
            System.out.println("No command given");
            printParamsAndExit(args);
        }

        System.out.println("Args: " + Arrays.toString(args));

        loadVaultDetails();
        System.out.println("Vault file loaded: " +vaultpath);
        client = createClient();

        if(find) {
            executeFind();
        }
        else if(delete) {
            executeDelete();
        }
    }

    private static void executeDelete() throws IOException {
        System.out.println("Executing delete");

        // -inputpath is required for delete; without it this fails before the client is used.
        if(inputpath ==null || inputpath.isEmpty()) {
            throw new RuntimeException("Invalid input path");
        }

        File f = new File(inputpath);
        if(!f.exists()) {
            throw new RuntimeException("Cannot find input file: " +f);
        }
        BufferedReader r = null;
        int count = 0;
        try {
            r = new BufferedReader(new FileReader(f));
            String line = null;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if(line.isEmpty()) {
                    continue;
                }
                // Each line's first space-separated token is taken as the object id; anything
                // after it is ignored.
                String[] split = line.split(" ");
                System.out.println("Delete " +split[0]);

                client.deleteObject(split[0]);
                count++;
            }
        }
        finally {
            // Printed in finally, so the number of objects deleted before a failure is still
            // shown.
            System.out.println("Deleted objects: " + count);
            if(r != null) {
                r.close();
            }
        }
    }

    private static void executeFind() throws IOException {
        System.out.println("Executing find");

        // Include the keywords in search criteria, prefixed with '_fs_'.
        int addFilename = 0;
        int addAttrs = attrs.size();
        int addReturnKeys = returnKeys.size();

        // Slot count is keywords plus attribute filters plus return keys; addFilename is zero and
        // adds nothing.
        SearchTerm[] terms = new SearchTerm[keywords.size() + addFilename + addAttrs + addReturnKeys];
        int i = 0;
        for (String kw : keywords) {
            terms[i++] = SearchTerm.simple("_fs_" + kw, "");
        }


        if(addAttrs > 0) {
            for(Map.Entry<String,String> entry: attrs.entrySet()) {
                terms[i++] = SearchTerm.simple(entry.getKey(), entry.getValue());
            }
        }

        if(addReturnKeys > 0) {
            // add the return attributes
            for(String key: returnKeys) {
                terms[i++] = SearchTerm.simple(RTN_ATTR, key);
            }
        }

        int count = 0;
        // Every term is combined with AND, so an object must match all keywords and attribute
        // filters.
        Iterator<String> it = client.lookupObjectsIterator(100, SearchTerm.AND(terms));
        System.out.println("Found oids:");
        while (it.hasNext()) {
            String oid = it.next();
            // A result may hold several newline-separated parts, printed on one line joined by
            // spaces, e.g. "id\nsize=4" becomes "id size=4".
            String[] split = oid.split("\n");
            // String.split drops trailing empty strings, so this is zero only when the result is
            // made of newlines alone; it is then printed unchanged.
            if(split.length == 0) {
                System.out.println(oid);
            }
            else {
                StringBuffer sb = new StringBuffer(oid.length());
                for(int j = 0; j < split.length; j++) {
                    if(j > 0) {
                        sb.append(" ");
                    }
                    sb.append(split[j]);
                }
                System.out.println(sb.toString());
            }
            count++;
        }
        System.out.println("Find operation finished with objects: " + count);
    }

    private static Client createClient() {
        String cluster = vaultProps.getProperty("cluster");
        String protocol  = vaultProps.getProperty("protocol");
        String addresses = vaultProps.getProperty("addresses");
        // The addresses property is a comma-separated list and must be present, since split is
        // called on it directly.
        String[] addrs = addresses.split(",");
        String vault = vaultProps.getProperty("vault");
        String user = vaultProps.getProperty("user");
        String password = vaultProps.getProperty("password");
        return new InternalRpcClient(new OID(cluster), protocol, addrs, vault, user, password);
    }

    private static void loadVaultDetails() throws IOException {
        if(vaultpath == null) {
            throw new RuntimeException("Vault file path is null");
        }
        File f = new File(vaultpath);
        if(!f.exists()) {
            throw new RuntimeException("Could not load vault details. Path deos not exist: " + vaultpath);
        }
        // Properties.load reads key=value lines; the stream is closed in finally even if loading
        // fails.
        vaultProps = new Properties();
        FileInputStream  in = new FileInputStream(f);
        try {
            vaultProps.load(in);
        }
        finally {
            if(in != null) {
                in.close();
            }
        }
    }

    private static boolean parseCommand(String[] args) {

        // Only the first -op argument counts; later ones are not examined.
        for(String s: args) {
            if(s.equals("-op=find")) {
                find = true;
                break;
            }
            else if(s.equals("-op=delete")) {
                delete = true;
                break;
            }
        }

        if(find) {
            for(String s: args) {
                if(s.startsWith("keyword=")) {
                    // Limit 2 keeps any further '=' inside the keyword; surrounding spaces are
                    // trimmed.
                    String[] split = s.split("=", 2);
                    keywords.add(split[1].trim());
                }
                else if(s.startsWith("-retAttr=")) {
                    // Without a limit, a value containing '=' yields more than two parts and is
                    // skipped; attribute filters below behave the same way.
                    String[] split = s.split("=");
                    if(split.length == 2) {
                        returnKeys.add(split[1]);
                    }
                }
                else if(!s.startsWith("-") && s.contains("=")) {
                    //user attrs
                    String[] split = s.split("=");
                    if(split.length == 2) {
                        attrs.put(split[0], split[1]);
                    }
                }
            }
        }

        if(delete) {
            for(String s: args) {
                if(s.startsWith("-inputpath=")) {
                    // Limit 2 keeps any '=' inside the path.
                    inputpath = s.split("=", 2)[1];
                }
            }
        }
        return find || delete;
    }

    private static boolean parseVault(String[] args) {
        for(String s: args) {
            if(s.startsWith("-vaultfile=")) {
                // Split without a limit, so a vault path containing '=' makes this throw.
                String[] split = s.split("=");
                if(split != null && split.length == 2) {
                    vaultpath = split[1];
                    return true;
                }
                else {
                    throw new RuntimeException("Invalid vaultpath parameter: " +s);
                }
            }
        }
        return false;
    }

    private static void printParamsAndExit(String[] args) {
        System.out.println("Usage:");
        System.out.println("ObjectUtils -vaultfile=filepath -op=find [keyword=] [attr=value] [-retAttr=attrkey]");
        System.out.println("            -vaultfile=filepath -op=delete -inputpath=filepath");
        System.out.println("Given parameters: " + Arrays.toString(args));
        System.exit(-1);
    }
}
