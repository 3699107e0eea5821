/*
 * Picks a checksum algorithm by name and feeds data into it chunk by chunk. getCalculator maps a
 * case-insensitive name onto one of four private subclasses. Callers then pass bytes through
 * update, giving each chunk's absolute stream offset, and finish with digest. Each real digest is
 * computed once, cached and then handed out as copies. The accumulator is dropped at that point,
 * so update must not be called after digest.
 */
package com.om.mxs.client.utils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Adler32;

public abstract class DigestCalculator {
    private static final Logger _logger = java.util.logging.Logger.getLogger(DigestCalculator.class.getName());

    public static final String DIGEST_NAME_ADLER32 = "adler32";
    public static final String DIGEST_NAME_MD5 = "md5";
    public static final String DIGEST_NAME_DCC = "dcc";
    public static final String DIGEST_NAME_NONE = "none";

    /**
     * The offset is the position of b[off] within the whole stream; only the DCC variant uses it,
     * and the others hash just the bytes.
     */
    public abstract void update(long offset, byte[] b, int off, int len);

    public abstract byte[] digest();

    private DigestCalculator() {
    }
    
    /**
     * A null name selects Adler32 and "none" selects a calculator that hashes nothing; any
     * unrecognised name falls back to DCC. For example, "MD5" lowercases to "md5" and yields
     * MD5Calculator.
     */
    public static DigestCalculator getCalculator(String digestName) {
        boolean useMD5 = false;
        boolean useAdler32 = false;
        boolean useDCC = false;
        
        if (digestName == null) {
            useAdler32 = true;
        }
        else {
            String nameL = digestName.toLowerCase();
            
            if (DIGEST_NAME_ADLER32.equals(nameL)) {
                useAdler32 = true;
            }
            else if (DIGEST_NAME_DCC.equals(nameL)) {                
                useDCC = true;                
            }
            else if (DIGEST_NAME_MD5.equals(nameL)) {
                useMD5 = true;
            }

            else if (DIGEST_NAME_NONE.equals(nameL)) {
            	// no hashing whatsoever, just skip it
            }
            else {
                // unrecognized names fall back to the dcc digest
                useDCC = true;
            }
        }
        
        DigestCalculator dc;
        
        if(useMD5)
            dc = new MD5Calculator();
        else if(useAdler32)
            dc = new Adler32Calculator();
        else if(useDCC)
            dc = new DCCCalculator();                
        else
            dc = new NoDigest();
        
        if(_logger.isLoggable(Level.FINE))
            _logger.log(Level.FINE, "Using digest calculator: "+dc);

        return dc;
    }
    
    
    private static class NoDigest extends DigestCalculator {

        @Override
        public void update(long offset, byte[] b, int off, int len) {
            //NOOP
        }

        @Override
        public byte[] digest() {
            //always empty array
            return new byte[0];
        }
        
    }
    
    private static class Adler32Calculator extends DigestCalculator {
        Adler32 adler = new Adler32();
        byte[] value = null;
            
        /**
         * Offsets are ignored, so the checksum only matches when chunks arrive in stream order.
         */
        public void update(long offset, byte[] b, int off, int len) {         
            adler.update(b, off , len);
        }

        public byte[] digest() {
            if (value == null) {
                value = new byte[8];
                // The 32-bit Adler value is stored as a big-endian long, so the first four of the
                // eight bytes are zero.
                ByteBuffer.wrap(value).putLong(adler.getValue());
                adler = null;
            }
            
            //make defensive copy
            byte[] array = new byte[value.length];
            System.arraycopy(value, 0, array, 0, value.length);
            return array;
        }
        
    }
    
    private static class MD5Calculator extends DigestCalculator {
        
        MessageDigest digest;
        byte[] value;
        
        private MD5Calculator() {
            try {
                digest = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e) {
                // Java platforms must support MD5, so this unchecked wrap is not expected to fire.
                throw new RuntimeException(e);
            }
        }
        
        public void update(long offset, byte[] b, int off, int len) {
            digest.update(b, off, len);
        }
        
        public byte[] digest() {
            if (value == null) {
                value = digest.digest();
                digest = null;
            }
            //make defensive copy
            byte[] array = new byte[value.length];
            System.arraycopy(value, 0, array, 0, value.length);
            return array;
        }
    }
    
    /**
     * Samples the stream rather than hashing all of it. For each 64 KiB block it adds the block's
     * first byte, preceded by that byte's offset as eight little-endian bytes, and the block's
     * last byte. Positions come from the offset argument, so chunks may be of any size.
     */
    private static class DCCCalculator extends DigestCalculator { 
        
        private static final int _64k = 64 * 1024;
        private Adler32 a32 = new Adler32();
        private byte[] value = null;
        
        public void update(long offset, byte[] b, int off, int len) {
            long offsetEnd = offset + len; // 1 after end offset
            // Starts at the block boundary at or below offset. For example, offset 65530 with len
            // 20 gives index -65530 (skipped) and then 5, the byte at 65535. For offsetAdj 65536
            // it gives index 6, added with its offset bytes.
            for (long offsetAdj = offset - offset % _64k; offsetAdj < offsetEnd; offsetAdj += _64k) {
                int index = (int) (offsetAdj - offset);
                if (index >= 0 && index < len) {
                    long tempOffset = offsetAdj;
                    for (int i = 0; i < 8; i++) {
                        a32.update((byte) tempOffset);
                        tempOffset >>= 8;
                    }
                    a32.update(b[off + index]);
                }
                // Moves to the last byte of the same block, which may fall in this chunk even when
                // the first byte did not.
                index += _64k-1;
                if (index >= 0 && index < len) {
                    a32.update(b[off + index]);
                }
            }
        }
        
        public byte[] digest() {
            if (value == null) {
                value = new byte[8];
                ByteBuffer.wrap(value).putLong(a32.getValue());
                a32 = null;
            }
            
            byte[] array = new byte[value.length];
            System.arraycopy(value, 0, array, 0, value.length);
            return array;
        }
    }
   
}
