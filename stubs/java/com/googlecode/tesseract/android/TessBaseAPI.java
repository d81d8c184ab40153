// Stand-in for tess-two's TessBaseAPI, whose native libraries cannot load on the JVM: the members the OCR screen
// calls, handing the work to Debian's tesseract command line (apt-get install tesseract-ocr tesseract-ocr-eng).
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TessBaseAPI {

    private String mLanguage;
    private String mTessdataDir;
    private File mImage;

    /** Language data is taken from datapath/tessdata when it is there, else from the installed tesseract. */
    public boolean init(String datapath, String language) {
        File own = new File(datapath, "tessdata/" + language + ".traineddata");
        if (own.isFile()) {
            mTessdataDir = own.getParent();
        } else if (!Arrays.asList(run("--list-langs").split("\\s+")).contains(language)) {
            throw new IllegalArgumentException("Data file not found for language " + language);
        }
        mLanguage = language;
        return true;
    }

    /** Writes the picture to a temporary PNG for the command line. */
    public void setImage(Bitmap bmp) {
        end();
        try {
            mImage = File.createTempFile("ocr", ".png");
            FileOutputStream out = new FileOutputStream(mImage);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getUTF8Text() {
        List<String> args = new ArrayList<String>();
        if (mTessdataDir != null) {
            args.add("--tessdata-dir");
            args.add(mTessdataDir);
        }
        args.addAll(Arrays.asList(mImage.getPath(), "stdout", "-l", mLanguage));
        return run(args.toArray(new String[0])).replace("\f", "").trim();
    }

    public void end() {
        if (mImage != null) {
            mImage.delete();
            mImage = null;
        }
    }

    private static String run(String... args) {
        List<String> cmd = new ArrayList<String>();
        cmd.add("tesseract");
        cmd.addAll(Arrays.asList(args));
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            InputStream in = p.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            if (p.waitFor() != 0) {
                throw new RuntimeException("tesseract failed: " + cmd);
            }
            return text.toString("UTF-8");
        } catch (java.io.IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
