package com.calravo.mobiledatasuite;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Reads the first NFC Forum text record from a tag in the background and hands its text to the
 * registered handler.
 */
public class NdefReaderTask extends AsyncTask<Tag, Void, String> {
    MyHandlerInterface myHandler;

    public void setHandlerListener(MyHandlerInterface listener) {
        this.myHandler = listener;
    }

    protected void myEventFired(String msg) {
        if(myHandler!=null)
            myHandler.onHandle(msg);
    }

    @Override
    protected String doInBackground(Tag... params) {
        // Only the first tag is used; calling with no tags throws.
        Tag tag = params[0];

        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            // NDEF is not supported by this Tag.
            return null;
        }

        NdefMessage ndefMessage = ndef.getCachedNdefMessage();
        if (ndefMessage == null) {
            // The tag holds no NDEF message.
            return null;
        }

        NdefRecord[] records = ndefMessage.getRecords();
        for (NdefRecord ndefRecord : records) {
            // Only well-known text records are read, and the first one decoded wins. A record that
            // fails to decode is logged and the loop moves on.
            if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                try {
                    return readText(ndefRecord);
                } catch (UnsupportedEncodingException e) {
                    Log.e("NDEF NFC", "Unsupported Encoding", e);
                }
            }
        }

        return null;
    }

    /**
     * Example: a status byte of 0x02 means UTF-8 with a 2-byte language code. The text then starts
     * at index 3, so a 7-byte payload yields 4 bytes of text.
     */
    private String readText(NdefRecord record) throws UnsupportedEncodingException {
    /*
     * See NFC forum specification for "Text Record Type Definition" at 3.2.1
     *
     * bit_7 defines encoding
     * bit_6 reserved for future use, must be 0
     * bit_5..0 length of IANA language code
     */

        byte[] payload = record.getPayload();

        // Get the Text Encoding
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

        // Get the Language Code
        int languageCodeLength = payload[0] & 0x3F;

        // Get the Text
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result (no text record found) fires no callback.
        if (result != null) {
            myEventFired(result);
            Log.v("NFC",result);
        }
    }
}
