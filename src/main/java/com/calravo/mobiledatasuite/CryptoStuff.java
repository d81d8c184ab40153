/*
 * Derives a 128-bit AES key from the device ID stored by DB_Provisioner and uses it to encrypt or
 * decrypt byte arrays. Both key methods seed a SHA1PRNG from CryptoProvider with the ID's UTF-8
 * bytes and let KeyGenerator draw the key from it. Any failure is reported through
 * AzureBlobWriter, and the method returns null. generateKey delegates to generateKeyNormal.
 * encodeFile and decodeFile treat a null key differently.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoStuff {

    public static byte[] generateKeyforPIE(Context u) {

        try {
            DB_Provisioner db_pro = new DB_Provisioner(u);
            String dID = db_pro.SelectDeviceID();
            db_pro.close();
            // If no device ID is stored and dID is null, this line throws; the catch below turns
            // that into a null key.
            byte[] seed = dID.getBytes("UTF-8");
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            // The seed is set before kgen.init draws any bytes from the generator, so the seed
            // decides the key produced.
            random.setSeed(seed);
            kgen.init(128, random);
            SecretKey skey = kgen.generateKey();
            byte[] raw = skey.getEncoded();
            Log.v("generateKeyPIE","Key Generated");
            return raw;

        } catch (Exception ex) {

            AzureBlobWriter ab = new AzureBlobWriter(u);

            ab.writeErrorMessage(ex);
            Log.e("generateKeyforPIE", ex.getMessage());
            // Callers get null instead of an exception. encodeFile rejects a null key, while
            // decodeFile passes the data through unchanged.
            return null;
        }
    }

    public static byte[] generateKeyNormal(Context u) {

        byte[] raw=null;

        try {
            DB_Provisioner db_pro = new DB_Provisioner(u);
            String dID = db_pro.SelectDeviceID();
            db_pro.close();

            byte[] seed = dID.getBytes("UTF-8");

            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // Seeded SHA1PRNG makes the key reproducible from the device ID
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            random.setSeed(seed);
            kgen.init(128, random);
            SecretKey skey = kgen.generateKey();
            raw = skey.getEncoded();
            Log.v("generateKeyNormal","Key Generated");
            return raw;

        } catch (Exception ex) {

            AzureBlobWriter ab = new AzureBlobWriter(u);

            ab.writeErrorMessage(ex);
            Log.e("generateKeyNormal", ex.getMessage());
            return null;
        }
    }
    public static byte[] generateKey(Context u) throws Exception {

        // It declares throws Exception, but failures inside generateKeyNormal are caught there and
        // come back as null.
        return generateKeyNormal(u);
    }

    public static byte[] encodeFile(byte[] key, byte[] fileData)
            throws Exception {

        // Encryption refuses to run without a key rather than returning the plain bytes.
        if (key == null){
            throw new IllegalStateException("Encryption key unavailable");
        }
        else {

            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            return cipher.doFinal(fileData);
        }

    }

    public static byte[] decodeFile(byte[] key, byte[] fileData)
            throws Exception {

        if (key == null){
            // With no key the input is returned as is, so a key-generation failure makes
            // decodeFile a pass-through.
            return fileData;
        }
        else {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            return cipher.doFinal(fileData);
        }
    }


}
