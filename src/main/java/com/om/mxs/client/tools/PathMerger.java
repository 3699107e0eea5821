/*
 * Walks a vault's folder tree from a start path. It merges sibling folders that share a name and
 * warns about sibling files that share a name. Children are found through FastSearchUtils by
 * parent OID. For each folder, fixAtOID groups the children by MXFS_FILENAME and merges each group
 * of same-named folders into the one with the smallest creation time. It does this by rewriting
 * the MXFS_PARENTOID of the other folders' children, then marks the emptied duplicates as in trash
 * and recurses into the survivor. In check-only mode nothing is written: duplicates are only
 * reported and every copy is descended into.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PathMerger {

    
    private final Vault _vault;
    private final Config _cfg;
   
    private final FastSearchUtils _fsu;
  
    /**
     * Normalizes the start path on the caller's Config: null or empty becomes "/", and one
     * trailing slash is removed, so "/a/b/" becomes "/a/b".
     */
    public PathMerger(Vault vault, Config cfg) {
        _vault = vault;        
        _cfg = cfg;
        
        if((_cfg.startPath == null) || (_cfg.startPath.isEmpty())) {
            _cfg.startPath = "/";    
        }
        else if(_cfg.startPath.endsWith("/")) {
            _cfg.startPath = _cfg.startPath.substring(0, _cfg.startPath.length() - 1);
        }
        
        _fsu = new FastSearchUtils(_vault, 1000);    
    }
    
    FastSearchUtils.FastSearchResult [] listChildrenOfObject(String parentOID) throws IOException {
        
        FastSearchUtils.FastSearchResult [] res = _fsu.findChildren(parentOID, false);
        return res;
    }
    
    void execute() throws IOException {
       
        System.out.println("Starting at path: " + _cfg.startPath + ", check only? " + _cfg.checkOnly);
        
        // The start path is resolved to an OID once; everything below it is reached through parent
        // OIDs.
        String startOID = _fsu.resolvePathToOID(_cfg.startPath);
        fixAtOID(_cfg.startPath, startOID);
    }
    
    
        
    /**
     * Depth-first over the folder tree, so the recursion depth equals the tree depth below the
     * start path. Each level first merges duplicate folders and then descends.
     */
    private void fixAtOID(String parentPath, String parentOID) throws IOException {
       
        FastSearchUtils.FastSearchResult [] children = _fsu.findChildren(parentOID, false);
        
        if(children.length == 0) {
            return;
        }
        
        // group children: folders by name, files counted by name
        
        Map<String, ForReview> foldersForReview = new HashMap();
        Map<String, AtomicInteger> filesCount = new HashMap();
        
        for(FastSearchUtils.FastSearchResult c : children) {
     
            // A child without a name or category is logged and left out of both the grouping and
            // the recursion.
            String name = c.getValue(ToolsConstants.MXFS_FILENAME);
           
            // by all means, make sure he have some name set
            if(name == null) {
                System.out.println("Object does not have filename: " + c);
                continue;
            }
           
            if(name.isEmpty()) {
                System.out.println("Object has empty filename: " + c);
                continue;
            }
            
            String value = c.getValue(ToolsConstants.MXFS_CATEGORY);
            if((value == null) || (value.isEmpty())) {
                System.out.println("Unknown category for object: " + c);
                continue;
            }
            
            // A non-numeric category throws NumberFormatException, which aborts the whole run.
            int cat = Integer.parseInt(value);
            
            // Only category 1 counts as a folder; every other category is treated as a file.
            if(cat == ToolsConstants.MXFS_CATEGORY_FOLDER) {
              
                ForReview existing = foldersForReview.get(name);
                if(existing == null) {
                   existing = new ForReview(parentPath, name);
                   foldersForReview.put(name, existing);
                }
                
                existing.add(c);
            }
            else {
                
                // duplicated file names are only counted and logged below
                
                AtomicInteger ai = filesCount.get(name);
                if(ai == null) {
                   ai = new AtomicInteger();
                   filesCount.put(name, ai);
                }
                
                ai.incrementAndGet();
            }
        }
        
        // Duplicate files are only reported, never merged or removed.
        for(Map.Entry<String, AtomicInteger> entry : filesCount.entrySet()) {
            
            String name = entry.getKey();
            AtomicInteger ai = entry.getValue();
            
            if(ai.get() > 1) {
               System.out.println("WARNING: Found duplicated files with name: " + name + ". Counted " + ai.get() + " copies at path: " + parentPath); 
            }
        }
        
        // Every group is merged before any descent, so the recursion below visits each merged
        // folder once, through its survivor, with all the moved children already in place.
        for(Map.Entry<String, ForReview> entry : foldersForReview.entrySet()) {
               
            ForReview fr = entry.getValue();            
            mergeIfNeeded(fr);
        }
        

        for(Map.Entry<String, ForReview> entry : foldersForReview.entrySet()) {
            
            String name = entry.getKey();
            ForReview fm = entry.getValue();
            
            // by now, there should be single folder left on the list
            // the rest got merged or deleted already
           
            List<FastSearchUtils.FastSearchResult> list = fm.list;
            
            // this shouldn't happen really
            // as merging folders should delete any duplicates already
            // but the --checkonly mode will keep duplicates in the structure
            
            if(_cfg.checkOnly || (list.size() == 1)) {
                
                // descend recursevly to check on others
                for(FastSearchUtils.FastSearchResult r : list) {
                    // Avoids a double slash when the parent is the root "/".
                    String np = parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
                    fixAtOID(np, r.getOid());
                }
            }
            else {
               throw new RuntimeException("Unexpected (not 1) size of list for name: " + name + " and parent: " + parentOID + ", size: " + list.size());
            }
        }
    }
    
    
    /**
     * Picks as survivor the folder with the smallest __mxs__creationTime; because the comparison
     * is strict, ties keep the earlier entry. With times 300, 100 and 200, the second folder
     * survives. A missing creation time aborts before anything is moved.
     */
    private void mergeIfNeeded(ForReview fm) throws IOException {
       
        List<FastSearchUtils.FastSearchResult> list = fm.list;
        
        if(list.size() < 2) {
            return;
        }
        
        if(_cfg.checkOnly) {
            System.out.println("CHECK ONLY. We would need to merge folder: " + fm.name + " at path: " + fm.parentPath);
            return;
        }
        
        System.out.println("Merge folder: " + fm.name + " at path: " + fm.parentPath);
               
        Iterator<FastSearchUtils.FastSearchResult> it = list.iterator();
        
        FastSearchUtils.FastSearchResult oldest = null;
        
        while(it.hasNext() == true) {
            FastSearchUtils.FastSearchResult r = it.next();
            
            if(oldest == null) {
                oldest = r;
                continue;
            }
            
            String osv = oldest.getValue(ToolsConstants.MXS_CREATION_TIME);
            String sv = r.getValue(ToolsConstants.MXS_CREATION_TIME);
            if((sv == null) || (osv == null)) {
                throw new RuntimeException("Cannot merge folders, missing creationTime system attribute? " + oldest + " or in: " + r);    
            }
            
            long oct = Long.parseLong(osv);
            long ct = Long.parseLong(sv);
            
            if(ct < oct) {
                // current object is older 
                oldest = r;
            }
            
        }
        
        String newParent = oldest.getOid();
        
        // move children of the other duplicated folders into the oldest one
        
        it = list.iterator();
        
        while(it.hasNext() == true) {
            
            FastSearchUtils.FastSearchResult r = it.next();
            
            if(r == oldest) {
                continue;    
            }
                 
            // Children are moved before the trash check, and trashIfEmpty queries the children
            // again, so it sees the folder after the move.
            moveChildrenOf(r.getOid(), newParent);
            
            boolean trashed = trashIfEmpty(r.getOid());
            
            if(trashed == true) {
                // Removing from fm.list is what lets fixAtOID find a single folder per name
                // afterwards.
                it.remove();
            }
        }
    }
    
    
    /**
     * Marks the folder with MXFS_INTRASH instead of deleting it, and only when no children are
     * found; returns whether it was marked.
     */
    private boolean trashIfEmpty(String parentOID) throws IOException {
        
        FastSearchUtils.FastSearchResult [] children = _fsu.findChildren(parentOID, false);
        
        if(children.length == 0) {
           MxsObject o = _vault.getObject(parentOID);
           ObjectTypedAttributeView view = o.getAttributeView();
           view.writeBoolean(ToolsConstants.MXFS_INTRASH, true);
           return true;
        }
        else {
           System.out.println("Cannot trash: " + parentOID + ", folder not empty, found children: " + children.length);    
        }
        
        return false;
    }
    
    
    /**
     * Reparenting is only an attribute rewrite. A moved child whose name clashes with one of the
     * survivor's children is handled when fixAtOID descends into the survivor, which merges
     * clashing folders and warns about clashing files.
     */
    private void moveChildrenOf(String currentParentOID, String newParentOID) throws IOException {
       
        FastSearchUtils.FastSearchResult [] children = _fsu.findChildren(currentParentOID, false);
        
        for(FastSearchUtils.FastSearchResult r : children) {
            
            MxsObject o = _vault.getObject(r.getOid());
            ObjectTypedAttributeView view = o.getAttributeView();
            view.writeString(ToolsConstants.MXFS_PARENTOID, newParentOID);
        }
    }
   
    
    /**
     * All folders with one name under one parent, in search order; mergeIfNeeded shrinks the list
     * to the survivor.
     */
    private static class ForReview {
        
        final String name;
        final List<FastSearchUtils.FastSearchResult> list = new LinkedList();
        private final String parentPath;
        
        ForReview(String parentPath, String name) {
            this.parentPath = parentPath; 
            this.name = name;  
        }
        
        void add(FastSearchUtils.FastSearchResult c) {
            list.add(c);    
        }
        
    }
  
   
    
    /**
     * checkOnly defaults to false, so changes are written unless --checkonly is given.
     */
    public static class Config {
        public String startPath;
        boolean checkOnly;
        public File vaultFile;
    }
    
    
    public static void main(String[] args) {

        Config cfg = new Config();
        
        try {
            parseAgrs(args, cfg);
            
            if(cfg.vaultFile == null) {
               throw new IOException("Missing argument --vaultfile");
            }
        }
        catch(IOException e) {
            System.out.println("ERROR parsing arguments: " + e.getMessage());
            exit(null, 1);
        }
        
        // If createVault fails, exit ends the JVM, so the dispose in the finally below never runs
        // with a null vault.
        Vault vault = null;
        try {
          vault = ToolsUtils.createVault(cfg.vaultFile);
        }
        catch(IOException e) {
            System.err.println("ERROR: creating vault connection: " + e.getMessage());
            exit(vault, 1);
        }

        long start = System.currentTimeMillis();
        try {           
            
            PathMerger m = new PathMerger(vault, cfg);
            
            m.execute();
            
            // Whole seconds, truncated.
            long took = (System.currentTimeMillis() - start) / 1000;
            System.out.println("Finished, took " + took + " secs");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            vault.dispose();
        }
    }
    
     
    private static void usage() {
        System.out.println("Usage:");
        System.out.println("    --vaultfile=absolute_path_to_file [--path=start_path_in_vault] [--checkonly]");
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
     * --path collapses repeated slashes ("//a///b/" becomes "/a/b/"), and the constructor then
     * removes the trailing one. --checkonly is matched case-insensitively, and unknown arguments
     * are ignored.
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
            else if(args[i].startsWith("--path=")) {
                String val = args[i].substring(7);
                val = val.replaceAll("/+", "/");
                cfg.startPath = val;
            }
            else if(args[i].equalsIgnoreCase("--checkonly")) {
                cfg.checkOnly = true;  
            }
        }
    }
    
}
