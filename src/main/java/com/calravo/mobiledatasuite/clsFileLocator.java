/*
 * Static helpers for reading content and files into bytes or Base64 text, deleting a file by path,
 * and picking an images folder on storage. GetFileBytesAsByte and GetFileBytesAsBase64 both open a
 * content URI through the Context's ContentResolver and drain the stream with readFully.
 * LoadAndDecryptFileBase64 instead reads a plain file path and passes the bytes through
 * CryptoStuff before encoding. Failures are logged and turned into a fallback return value (null,
 * empty string or false) rather than thrown, so callers must check the result.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class clsFileLocator
{
    /**
     * Uses the external storage root when its state is MEDIA_MOUNTED and the data directory
     * otherwise, then appends /MDS/Images/. The returned path ends with a slash, so a file name
     * can be appended directly; the folder is not created here.
     */
    public static String GetImageLocation()
    {
        String sPath = Environment.getExternalStorageDirectory() + "/MDS/Images/";

        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            sPath = Environment.getExternalStorageDirectory() + "/MDS/Images/";
        }
        else
        {
            sPath = Environment.getDataDirectory() + "/MDS/Images/";
        }

        Log.v("File Location", sPath);
        return sPath;
    }

    /**
     * Returns the full content behind the URI, or null when opening or reading throws an
     * IOException. The finally block closes the stream even when readFully fails.
     */
    public static byte[] GetFileBytesAsByte(String sFileUri, Context fContext)
    {
        byte[] ret = null;

        try
        {
            Uri        fileUri = Uri.parse(sFileUri);
            InputStream fIn = fContext.getContentResolver().openInputStream(fileUri);
            byte[] binaryData;
            try {
                binaryData = readFully(fIn);
            } finally {
                fIn.close();
            }

            ret = binaryData;

        }
        catch(IOException fEx)
        {
            Log.v("File", fEx.toString());
        }

        return ret;
    }
    /**
     * Copies the stream into a growing buffer up to 8192 bytes at a time until read returns -1, so
     * the result holds every byte in the stream. For example, a 20000-byte stream can arrive as
     * 8192, 8192 and 3616 bytes. The caller owns the stream and must close it.
     */
    public static byte[] readFully(InputStream fIn) throws IOException {

        byte[] buffer = new byte[8192];

        byte[] ret = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = fIn.read(buffer)) != -1) {
            bos.write(buffer, 0, bytesRead);
        }
        ret = bos.toByteArray();

        return ret;
    }

    /**
     * Uses the same read path as GetFileBytesAsByte, then encodes with Base64.DEFAULT, which
     * breaks long output into lines. On IOException it returns the empty string instead of null.
     */
    public static String GetFileBytesAsBase64(String sFileUri, Context fContext)
    {
        String sRet = "";

        try
        {
            Uri        fileUri = Uri.parse(sFileUri);
            InputStream fIn = fContext.getContentResolver().openInputStream(fileUri);
            byte[] binaryData;
            try {
                binaryData = readFully(fIn);
            } finally {
                fIn.close();
            }
            String base64File = Base64.encodeToString(binaryData, Base64.DEFAULT);

            sRet = base64File;

        }
        catch(IOException fEx)
        {
            Log.v("File", fEx.toString());
        }

        return sRet;
    }

    /**
     * Returns true whenever something existed at the path before the delete call. Returns false
     * when nothing was there or when an exception was raised, for example by a null path.
     */
    public static Boolean DeleteFile(String sFullPath)
    {
        try
        {
            File fP = new File(sFullPath);

            if(fP.exists()) {
                fP.delete();
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception eR)
        {
            Log.v("File", "Could not delete" + eR.getMessage());
            return false;
        }

    }

    /**
     * Reads the whole file into an array sized from File.length. It hands that array, with the key
     * from CryptoStuff.generateKey, to CryptoStuff.decodeFile, then Base64-encodes the result. A
     * missing file, a read error or an exception from the CryptoStuff calls yields the empty
     * string.
     */
    public static String LoadAndDecryptFileBase64(String sPath, Context fContext)
    {
        String ret = "";
        try
        {
            File f = new File(sPath);
            if (f.exists()) {

                // The int cast means the file length must fit in an int.
                byte[] bytes = new byte[(int) f.length()];

                try
                {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                    try {
                        buf.read(bytes, 0, bytes.length);
                    } finally {
                        buf.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return ret;
                } catch (IOException e) {
                    e.printStackTrace();
                    return ret;
                }

                byte[] decoded = CryptoStuff.decodeFile(CryptoStuff.generateKey(fContext), bytes);

                ret = Base64.encodeToString(decoded, Base64.DEFAULT);

            }
        }
        catch(Exception eA)
        {
            Log.v("DecryptError", eA.getMessage());
        }
        return ret;
    }


}
