package com.calravo.mobiledatasuite;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Supplies "SHA1PRNG" as a SHA-1 generator whose output depends only on the seeds given, so
 * CryptoStuff derives the same file key from the device ID on every run.
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("CryptoProvider", 1.0, "Seeded SHA1PRNG");
        put("SecureRandom.SHA1PRNG", SHA1PRNG.class.getName());
    }

    /**
     * State = SHA-1 over all seeds; block n of the output = SHA-1(state, n).
     */
    public static class SHA1PRNG extends SecureRandomSpi {
        private byte[] state = new byte[0];
        private int counter = 0;

        @Override
        protected void engineSetSeed(byte[] seed) {
            state = sha1(state, seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            for (int i = 0; i < bytes.length; i += 20) {
                byte[] block = sha1(state, new byte[]{(byte) (counter >> 24), (byte) (counter >> 16), (byte) (counter >> 8), (byte) counter});
                counter++;
                System.arraycopy(block, 0, bytes, i, Math.min(20, bytes.length - i));
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new SecureRandom().generateSeed(numBytes);
        }

        private static byte[] sha1(byte[] a, byte[] b) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(a);
                md.update(b);
                return md.digest();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
