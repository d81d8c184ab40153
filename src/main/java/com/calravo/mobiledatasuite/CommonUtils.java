/*
 * Shared UI and text helpers for the question screens: reading numeric answers, adding a
 * question's stored image, adding a Back button after the first question, formatting dates, and
 * applying input masks. The question helpers open DB_QuestionAnswerImages or DB_Templates and
 * close them before returning. Two static fields hold app-wide sync state that other classes read
 * and set.
 */
package com.calravo.mobiledatasuite;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class CommonUtils {
    /**
     * Time of the last automatic sync; null until something assigns it.
     */
    public static Calendar LastAutoSyncRunTime;
    /**
     * volatile, so that a value written on one thread is seen by others, such as background upload
     * tasks.
     */
    public static volatile boolean IsUploadingData = false;

    public static double ReadNumber(EditText et)
    {
        try {
            return Double.parseDouble(et.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or unparsable numeric answer is saved as 0
            return 0;
        }
    }

    /**
     * Gives a list row's text its first colour again (kept in the view's tag), so that a recycled
     * row does not keep the colour that marked another item as deleted.
     */
    public static void ResetTextColor(TextView tv)
    {
        // The first call stores the current colours in the tag, so the tag must hold nothing else
        // or the cast fails.
        if (tv.getTag() == null) tv.setTag(tv.getTextColors());
        tv.setTextColor((ColorStateList) tv.getTag());
    }

    public static void CreateQuestionView(LinearLayout linlay, String text, Context context)
    {

        DB_QuestionAnswerImages qsans = new DB_QuestionAnswerImages(context);
        // The image is looked up by the question's text; null means the question has no image.
        byte[] imgdata = qsans.GetTemplateQuestionImage(text);

        if (imgdata != null)
        {
            Log.v("imgdata","exists");
            // The database is closed in both branches before any view work.
            qsans.close();
            Bitmap bmp =BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length);


            if (bmp.getWidth()>0)
            {

                ImageView image = new ImageView(context);
                // The view is sized to the bitmap's own pixel width and height, without density
                // scaling.
                image.setLayoutParams(new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight()));

                Log.v("imgdata","Width: " + Integer.toString(bmp.getWidth()));
                Log.v("imgdata","Height: " + Integer.toString(bmp.getHeight()));

                // Scaling to the same width and height produces a copy at the original size.
                image.setImageBitmap(Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false));
                linlay.addView(image);
            }
            else
            {
                Log.v("imgdata","width is zero");

            }
        }
        else
        {
            Log.v("imgdata","is null");
            qsans.close();
        }

    }


    public  static Button CreateBackButton(Context cx, RelativeLayout rl, String Template, String Q)
    {
        // Stays null when the question is the first in its sequence, so callers must check before
        // attaching a listener.
        Button b = null;

        // IsPastFirstQuestionInSequence returns true when the question is past the first one
        if (IsPastFirstQuestionInSequence(cx, Template, Q)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Pins the button to the left edge of the parent layout.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            b = new Button(cx);

            b.setText("Back");

            rl.addView(b, params);
        }

        return b;
    }

    public static boolean IsPastFirstQuestionInSequence(Context cx, String Template, String Q)
    {
        DB_Templates dbtemps = new DB_Templates(cx);
        // Reads the question's sequence number from its template; sequence 1 is the first
        // question, so only 2 or more returns true.
        clsTemplateFields tf = dbtemps.GetTemplateDetail(Template, Q);
        dbtemps.close();

        Log.v("BackButton", Integer.toString(tf.GetSequence()));

        if (tf.GetSequence() > 1) {
            Log.v("BackButton", "returning true");
            return true;
        }
        else {

            Log.v("BackButton", "returning" +
                    " false");
            return false;
        }
    }

    public static String GenerateDate()
    {
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        int second = date.get(Calendar.SECOND);

        // Date only, as yyyy/MM/dd; MONTH is zero-based, so index 11 is written as 12. The hour,
        // minute and second read above are not used.
        return year + "/" + (String.format("%02d", month +1  )) + "/" + String.format("%02d", day);
    }

    public static String GenerateDateTime()
    {
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        int second = date.get(Calendar.SECOND);

        // The same date followed by a 24-hour HH:mm:ss time, each part zero-padded to two digits.
        return year + "/" + (String.format("%02d", month +1  )) + "/" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    public static String FormatText(String mask, String input)
    {
        String FormattedText = "";
        Integer inpCtr = 0;

        // An empty input or an empty mask returns the input unchanged.
        if (input.length() <= 0)
            return input;

        if (mask.length() <= 0)
            return input;
        else {
            // Walks the mask one character at a time. '*' skips input until it copies a letter,
            // '#' skips until it copies a digit, '?' copies the next input character whatever it
            // is, and any other mask character is written as is. Mask "###-####" with input "555
            // 1234" gives "555-1234", because the fourth '#' skips the space.
            for (int maskCtr=0; maskCtr < mask.length(); maskCtr++)
            {
                String cSpecialChar = String.valueOf(mask.charAt(maskCtr));
                Boolean ValidChar = false;

                switch (cSpecialChar)
                {
                    case "*":

                        // Once the input runs out, ValidChar is set so the loop stops without
                        // appending anything. Later literal mask characters are still written, so
                        // mask "##-##" with input "12" gives "12-".
                        do {
                            if (inpCtr < input.length()) {
                                String cInput = String.valueOf(input.charAt(inpCtr));

                                if (Character.isLetter(input.charAt(inpCtr))) {

                                    FormattedText = FormattedText + cInput;
                                    ValidChar = true;
                                }
                            }
                            else
                                ValidChar = true;

                            inpCtr++;
                        } while (ValidChar != true);
                        break;

                    case "#":

                        do {
                            if (inpCtr < input.length()) {
                                String cInput = String.valueOf(input.charAt(inpCtr));

                                if (Character.isDigit(input.charAt(inpCtr))) {

                                    FormattedText = FormattedText + cInput;
                                    ValidChar = true;
                                }
                            }
                            else
                                ValidChar = true;

                            inpCtr++;
                        } while (ValidChar != true);
                        break;

                    case "?":
                        if (inpCtr < input.length()) {
                            String cInput = String.valueOf(input.charAt(inpCtr));
                            FormattedText = FormattedText + cInput;

                        }

                        // The input position advances even past the end; every branch checks it
                        // against the length before reading.
                        inpCtr++;
                        break;

                    default:
                        FormattedText = FormattedText + cSpecialChar;


                }
            }
        }

        // Input left over after the mask is used up is dropped.
        return FormattedText;
    }
}
