/*
 * Permanently deletes vault objects. Their IDs come either from a comma-separated --oid argument
 * or from a text file with one ID per line, and --oid wins when both are given. main validates the
 * arguments, execute picks an ObjectIdSource, and doExecute opens the vault and drops blank or
 * header-like lines. It then submits one DeleteObject task per ID to an eight-thread pool. A
 * static counter is raised for each submission and lowered in each task's finally block. The main
 * thread polls it every five seconds until it reaches zero, and dispose then shuts down the pool
 * and releases the vault.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.api.MxsErrors;
import com.om.mxs.client.internal.TaggedIOException;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.Vault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ObjectsDeleter {

    
    private final Config _cfg;

    /**
     * Not final because the vault is opened in doExecute, after the ID source has been chosen, so
     * dispose has to allow for it being null.
     */
    private Vault _vault;  
   
    private final ExecutorService _pool;
    /**
     * Each deletion task is submitted through this service and runs on _pool.
     */
    private final ExecutorCompletionService<String> _ecs;
    
    /**
     * Shared by all tasks; holds the number of submitted deletions that have not yet finished.
     */
    private static AtomicInteger _counter = new AtomicInteger();
    

    ObjectsDeleter(Config cfg) {
        _cfg = cfg;      
        _pool = Executors.newFixedThreadPool(8);
        _ecs = new ExecutorCompletionService<String>(_pool);
    }
 
    
    /**
     * shutdown accepts no new tasks but does not interrupt tasks that are already running.
     */
    void dispose() {
        _pool.shutdown();
        if(_vault != null) {
            _vault.dispose();
        }
    }
    
    private void execute() throws Exception {
        
        ObjectIdSource src;
        // --oid is checked first, which gives it precedence over the list file.
        if(_cfg.oid != null) {
            println("Deleting objects given in --oid parameter");
            src = new ObjectIdList(_cfg.oid);
        }
        else if(_cfg.toDeleteListFile != null) {
            println("Deleting objects given in file");
            src = new FileBasedObjectId(_cfg.toDeleteListFile);
        }
        else {
            throw new IOException("Undefined object ID source");
        }
        
        try {    
            doExecute(src);
        }
        finally {
           // The source is closed even when connecting to the vault fails.
           src.close();     
        }
    }
        
    
    private void doExecute(ObjectIdSource src) throws Exception {
        
        try {
            _vault = ToolsUtils.createVault(_cfg.vaultFile);
        }
        catch(IOException e) {
            throw new IOException("Failed to establish connection", e);
        }             
              
        String oid;
        // getNext returns null once the source is exhausted, which ends submission.
        while((oid = src.getNext()) != null) {
            
            oid = oid.trim();
            if(oid.isEmpty()) {
                continue;
            }
            
            // A line longer than 45 characters or containing a space is not treated as an ID, so a
            // header line in the list file is logged and skipped rather than deleted.
            if(oid.length() > 45) {
                // skip as it must a header line
                println("Skipping line (expected OID): " + oid);
                continue;
            }
            if(oid.contains(" ")) {
                // skip as it must a header line
                println("Skipping line (expected OID): " + oid);
                continue;
            }
            
            _ecs.submit(new DeleteObject(oid));
            // The increment may run after the task has already decremented, but polling starts
            // only after every submission, so the count still settles at zero.
            _counter.incrementAndGet(); 
        }
        
        // Returns as soon as every task has finished, whether it succeeded or failed; if nothing
        // was submitted, it does not wait at all.
        while(_counter.get() > 0) {
            Thread.sleep(5000);
            println("Remaining to delete: " + _counter.get());    
        }
    }
    
        
    private class DeleteObject implements Callable<String> {

        private final String oid;
        
        DeleteObject(String oid) {
            this.oid = oid;
        }
        
       
        /**
         * Always returns an empty string; failures are only logged. An IOException whose cause is
         * a TaggedIOException with MXSERR_TOMBSTONE is reported as "already a tombstone" instead
         * of as a failure.
         */
        public String call() throws Exception {
            
            try {
                MxsObject object = _vault.getObject(oid);
                object.deleteForcefully();
                print("Deleted " + oid, null);
            }
            catch(IOException e) {
                // deleting object that is already a tombstone, will fail
                Throwable cause = e.getCause();
                if(cause instanceof TaggedIOException) {
                    TaggedIOException ex = (TaggedIOException) cause;
                    if(ex.getError() == MxsErrors.MXSERR_TOMBSTONE) {
                        println("Already a tombstone: " + oid);
                        return "";
                    }
                }
                
                print("Failed to delete: " + oid, e);
            }
            catch(Exception e) {
                print("Failed to delete: " + oid, e);
            }
            finally {
                // The decrement is in finally so that failed deletions also count as finished;
                // otherwise the polling loop in doExecute would never end.
                _counter.decrementAndGet();    
            }
            
            return "";
        }
       
    }
       
    
    /**
     * Synchronized on the class, so messages from worker threads print whole lines.
     */
    private static synchronized void println(String msg) {
        System.out.println(msg);
    }
    
    /**
     * Synchronized, so a message and its stack trace print together and are not interleaved with
     * output from other threads.
     */
    private static synchronized void print(String msg, Exception e) {
        System.out.println(msg);
        if(e != null) {
            e.printStackTrace();
        }
    }
        
    private static void usage() {
        System.out.println("");
        System.out.println("!!! This tool is used to permanently delete object from a given vault. Use carefully !!!");
        System.out.println("It expectes to provide list of objects to be deleted as a text file, one objectId per line)");
        System.out.println("Alternatively you can specify list of object on command line, separating them with comma character.");
        System.out.println("");
        System.out.println("Usage:");
        System.out.println("    --vaultfile=absolute_path_to_file --oid=[objectId1,objectId2,...] --todeletelistfile=absolute_path_to_file");
        System.out.println();
        System.out.println("--vaultfile           - absolute path to a vault file");
        System.out.println("--oid                 - comma-separated list of IDs of objects to be deleted. Takes precedence over --todeletelistfile");
        System.out.println("--todeletelistfile    - absolute path to a file with a list of objectId to delete (one objectId per line)");
        System.out.println();
    }
    
    private static void exit(Vault vault, int error) {
        if(vault != null) {
            vault.dispose();
        }
        usage();
        System.exit(error);
    }
    
    /**
     * split("=", 2) keeps any further '=' characters in the value. Unknown arguments are ignored,
     * and a repeated option keeps its last value.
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
            else if(args[i].startsWith("--oid=")) {
                String [] split = args[i].split("=", 2);
                cfg.oid = split[1];   
            }
            else if(args[i].startsWith("--todeletelistfile=")) {
                String [] split = args[i].split("=", 2);
                File f = new File(split[1]);
                if(!f.exists()) {
                    throw new IOException("File with list of objects to delete does not exist: " + f);
                }
                if(!f.isFile()) {
                    throw new IOException("Path does not point to a file: " + f);
                }
                cfg.toDeleteListFile = f;   
            }
        }
    }
    
    private static class Config {
        File vaultFile;
        File toDeleteListFile;
        String oid;
    }

    
    private class ObjectIdList implements ObjectIdSource {

        private List<String> coll = new LinkedList<String>();
        private Iterator<String> it;
        
        /**
         * Entries are trimmed and empty ones are dropped: "a, ,b," yields [a, b].
         */
        ObjectIdList(String list) {
            
            if(list == null) {
              return;
            }
            
            if(list.isEmpty() == false) {
                String [] split = list.split(",");
                for(String s : split) {
                    String oid = s.trim();
                    if(oid.isEmpty()) {
                        continue;
                    }
                    coll.add(oid);
                }
            }
            it = coll.iterator();
        }
        
        public String getNext() throws IOException {
           if(it.hasNext()) {
               return it.next();    
           }
           
           return null;
        }
        
        /**
         * Drops the list and the iterator, so getNext must not be called after close.
         */
        public void close() {
            coll = null;
            it = null;    
        }
       
    }
        
    /**
     * Reads one ID per line with FileReader, which decodes using the platform default charset.
     */
    private class FileBasedObjectId implements ObjectIdSource {

        private final BufferedReader br;
        
        FileBasedObjectId(File f) throws IOException {
            br = new BufferedReader(new FileReader(f));
        }
        
        /**
         * A failure while closing is ignored, because the IDs have already been consumed by then.
         */
        public void close() {
            try {
                br.close();
            }
            catch(IOException e) {
                // ignore
            }
        }
        
        public String getNext() throws IOException {
            return br.readLine();
        }
        
    }
    
    
    
    /**
     * An argument error prints usage and exits with code 1. Otherwise the deleter is always
     * disposed, even when execute throws.
     */
    public static void main(String[] args) throws Exception {
        
        Config cfg = new Config();
        
        try {
            parseAgrs(args, cfg);
            
            if(cfg.vaultFile == null) {
               throw new IOException("Missing argument --vaultfile");
            }
            
            if(cfg.oid == null && cfg.toDeleteListFile == null) {
                throw new IOException("Missing argument. Please specify either --oid or --todeletelistfile");
            }
        }
        catch(IOException e) {
            System.out.println("ERROR parsing arguments: " + e.getMessage());
            exit(null, 1);
        }
        
        ObjectsDeleter del = new ObjectsDeleter(cfg);           
        try {    
            del.execute();
        }
        finally {
            del.dispose();
        }    
    }
    
    /**
     * Supplies object IDs one at a time, with null meaning no more; close releases whatever the
     * source holds.
     */
    private interface ObjectIdSource {
        String getNext() throws IOException;
        void close();
    }

}
