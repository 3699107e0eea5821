/*
 * Helpers shared by the tools: opening a vault from a properties file and collecting an object's
 * attributes in key order. createVault reads five required properties, each validated by
 * readProperty, and passes them to MatrixStore.openVault.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.UserInfo;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

class ToolsUtils {
    
       
    /**
     * The file uses Java properties format with the keys cluster, user, password, vault and
     * addresses. The stream is closed even if loading fails, and a missing or blank key throws
     * IOException before any connection is attempted.
     */
    static Vault createVault(File vaultFile) throws IOException {
        
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(vaultFile)) {
            p.load(in);
        }
        
        String clusterID = readProperty(p, "cluster");
        String user = readProperty(p, "user");
        String password = readProperty(p, "password");
        String vaultId = readProperty(p, "vault");
        String addresses = readProperty(p, "addresses");
               
        UserInfo info = new UserInfo(addresses, clusterID, vaultId, user, password);
        Vault vault = MatrixStore.openVault(info);
        
        return vault;
    }
    
    
    /**
     * The TreeMap keeps the attributes sorted by key; if a key repeats, the last attribute seen
     * replaces the earlier one.
     */
    static TreeMap<String, Attribute> getSortedAttrs(MxsObject ob) throws IOException {

        ObjectTypedAttributeView view = ob.getAttributeView();
        TreeMap<String, Attribute> map = new TreeMap<String, Attribute>();
        
        Iterator<Attribute> it = view.iterator();
        while(it.hasNext()) {
            Attribute at = it.next();
            map.put(at.getKey(), at);
        }
        
        return map;
    }
    
   
    
    /**
     * Rejects values that are absent or only whitespace, but returns an accepted value untrimmed.
     */
    private static String readProperty(Properties p, String key) throws IOException {
        String val = p.getProperty(key);
        if((val == null) || (val.trim().isEmpty())) {
            throw new IOException("Invalid or missing property " + key + " in vault file");
        }
        return val;
    }
    
   
}
