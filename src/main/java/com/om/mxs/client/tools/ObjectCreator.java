/*
 * Creates one vault object whose content is the requested number of zero bytes and which carries a
 * "creator" string attribute. main parses --vaultfile and --size into a Config and rejects missing
 * or negative values. The constructor then opens the vault from the vault file, and execute writes
 * the object. execute releases the pool and the vault whether or not the write succeeds. Size
 * suffixes k, m and g multiply the number by 1024, 1024² and 1024³.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.MxsOutputStream;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObjectCreator {

    
    private final Vault _vault;
    private final Config _cfg;
   
    private final ExecutorService _pool;
    

    /**
     * Opens the vault connection immediately, so a bad vault file or an unreachable cluster fails
     * here, wrapped with a connection message, before any object is created.
     */
    ObjectCreator(Config cfg) throws IOException {
        try {
            _vault = ToolsUtils.createVault(cfg.vaultFile);
        }
        catch(IOException e) {
            throw new IOException("Failed to establish connection", e);
        }    
        _cfg = cfg;

        _pool = Executors.newFixedThreadPool(8);
    }
    
    
    
    
    /**
     * The finally block releases the pool and disposes the vault even when writing fails, so an
     * instance can run execute only once.
     */
    void execute() throws IOException {
        try {    
            doExecute();
        }
        finally {
           _pool.shutdownNow();     
           _vault.dispose();
        }
    }
    
    private void doExecute() throws IOException {
        
        MxsObject o = _vault.getObject(null);
        
        ObjectTypedAttributeView view = o.getAttributeView();
        view.writeString("creator", "objectcreator");
        
        MxsOutputStream stream = o.newOutputStream();
        
        long size = _cfg.sizeBytes;
        // Whole 64 KiB blocks come first and the remainder is written afterwards: for a size of
        // 150000, blocks is 2 (131072 bytes) and rest is 18928.
        int blocks = (int) (size / (64*1024));
        
        // One zero-filled buffer is reused for every block, so the object content is all zero
        // bytes.
        byte [] b = new byte[64*1024];
        for(int i = 0; i < blocks; i++) {
            stream.write(b);
        }
        
        // write the part that does not fill a whole block
        int rest = (int) (size % (64*1024));
        if(rest > 0) {
            stream.write(new byte[rest]);
        }
        
        stream.close();
    }
    
  
       
    /**
     * Arguments are matched by prefix, and unknown arguments are ignored; if an option repeats,
     * the later value wins. 12 is the length of "--vaultfile=".
     */
    private static void parseAgrs(String [] args, Config cfg) throws IOException {   
               
        for(int i = 0; i < args.length; i++) {
            
            if(args[i].startsWith("--vaultfile=")) {
                String val = args[i].substring(12);
                File f = new File(val);
                if(!f.exists()) {
                    throw new IOException("Vault file does not exist: " + f);
                }
                if(!f.isFile()) {
                    throw new IOException("Vault file path does not point to a file: " + f);
                }
                cfg.vaultFile = f;
            }
            else if(args[i].startsWith("--size=")) {
                String val = args[i].substring(7);
                val = val.toLowerCase();
                
                long size = 0;
                
                // The suffixes are checked in the order k, m, g, and only the text before the
                // first suffix is parsed as an int: "23k" gives 23·1024 = 23552, and "5g" gives
                // 5·1073741824 = 5368709120, computed in the long.
                if(val.indexOf("k") >= 0) {
                    int index = val.indexOf("k");
                    size = Integer.parseInt(val.substring(0, index));
                    size *= 1024;
                }
                else if(val.indexOf("m") >= 0) {
                    int index = val.indexOf("m");
                    size = Integer.parseInt(val.substring(0, index));
                    size *= 1024*1024;
                }
                else if(val.indexOf("g") >= 0) {
                    int index = val.indexOf("g");
                    size = Integer.parseInt(val.substring(0, index));
                    size *= 1024*1024*1024;
                }
                else {
                    // Without a suffix, the value is taken as a plain byte count.
                    size = Long.parseLong(val);
                }
                
                cfg.sizeBytes = size;
            }
        }
    }
    
    /**
     * Prints the usage text and terminates the JVM with the given code; a non-null vault is
     * disposed first.
     */
    private static void exit(Vault vault, int error) {
        if(vault != null) {
            vault.dispose();
        }
        usage();
        System.exit(error);
    }

    private static void usage() {
        System.out.println("Usage:");
        System.out.println("    --vaultfile=absolute_path_to_file --size=objectsize");
        System.out.println();
        System.out.println("--vaultfile     - absolute path to the vault file");
        System.out.println("--size          - size of the object to be created e.g. 23k, 10m, 5g");
        System.out.println();
    }
    
    static class Config {
        File vaultFile;
        /**
         * Long.MIN_VALUE is a sentinel meaning the --size argument was never given, which main
         * checks before it checks for a negative size.
         */
        long sizeBytes = Long.MIN_VALUE;
    }
    
    public static void main(String[] args) {
        Config cfg = new Config();
        
        try {
            parseAgrs(args, cfg);
            
            if(cfg.vaultFile == null) {
               throw new IOException("Missing argument --vaultfile");
            }
            
            if(cfg.sizeBytes == Long.MIN_VALUE) {
                throw new IOException("Missing argument --size");
            }
            
            if(cfg.sizeBytes < 0) {
               throw new IOException("Negative object size. Check --size argument");
            }
        }
        catch(IOException e) {
            System.out.println("ERROR parsing arguments: " + e.getMessage());
            exit(null, 1);
        }
        
        // The measured time includes opening the vault connection as well as writing the data.
        long start = System.currentTimeMillis();
        try {           
            ObjectCreator creator = new ObjectCreator(cfg);
            
            creator.execute();
            
            long took = System.currentTimeMillis() - start;
            System.out.println("Finished, took " + StringUtils.formatMs(took));
        }
        catch(Exception e) {
            e.printStackTrace();
            exit(null, 1);
        }
    }
}
