package com.om.mxs.client.internal;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches hash codes for Objects. Stores an array of bytes, which is a MD5 hash of provided object ID.
 */
@SuppressWarnings("serial")
class ResultCacheMD5Based extends ResultCache
{
    private final Set<ArrayWrapper> _set = new HashSet<ArrayWrapper>();
    
    /**
     * Calculates MD5 digest of provided string and checks if such hash code already exists in this cache.
     * @param objectId Object ID to be hashed
     * @return True if this object ID was not added yet, otherwise false
     */
    @Override
    public boolean add(String objectId)
    {
        try 
        {
            MessageDigest dig;
            dig = MessageDigest.getInstance("MD5");
            byte[] array = objectId.getBytes("UTF-8");
            byte[] digest = dig.digest(array);
            boolean result = _set.add(new ArrayWrapper(digest));
            return result;
        } 
        catch (NoSuchAlgorithmException e) 
        {
            // this shouldn't happen
            Logger.getLogger(ResultCacheMD5Based.class.getName()).log(Level.WARNING, "Incorrect digest type, ", e);
            throw new RuntimeException(e);
        } 
        catch (UnsupportedEncodingException e) 
        {
            // this shouldn't happen
            Logger.getLogger(ResultCacheMD5Based.class.getName()).log(Level.WARNING, "Invalid encoding, ", e);
            throw new RuntimeException(e);
        }
    }
    
    // wraps a byte[] so it can be used as a set element with content-based equality
    private static class ArrayWrapper 
    {
        private final byte[] array;
        private int hashCode = -1;
        
        public ArrayWrapper(byte[] array) 
        {
            this.array = array;
        }
        
        @Override
        public boolean equals(Object obj) 
        {
            if(obj instanceof ArrayWrapper)
                return Arrays.equals(array, ((ArrayWrapper)obj).array);
            return false;
        }
      
        @Override
        public int hashCode() {
            if(hashCode == -1) {
                if(array == null)
                    hashCode = 0;
                else {
                    final int prime = 31;
                    int result = 1;
                    for(int i=0;i<array.length;i++) 
                        result = prime*result+array[i];
                    hashCode = result;
                }
            }
            return hashCode;
        }
    }   
}
