/*
 * Stateless helpers used across the app: short and long toasts, reading a raw resource into a
 * string, building and parsing date-time strings, and finding the Activity behind a Context. The
 * stream from loadDataFile can be handed to convertStreamToString, and currentDate writes year,
 * month, day, hour, minute and second in the same order as formatDate's pattern.
 */
package com.example.finanzasaldia;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Util {


    public void showShortMessageToSee(String messageText, Context context) {
        Toast message;
        message = Toast.makeText(context, messageText,
                Toast.LENGTH_SHORT);
        message.show();
    }

    public void showLongMessageToSee(String messageText, Context context) {
        Toast message;
        message = Toast.makeText(context, messageText,
                Toast.LENGTH_LONG);
        message.show();
    }

    /**
     * Switching the input type to TYPE_NULL makes the field stop asking for a soft keyboard, and
     * this stays until the input type is set again.
     */
    public void closeKeyBoard(EditText editText){
        editText.setInputType(InputType.TYPE_NULL);
    }

    public InputStream loadDataFile(Context context){
        return context.getResources().openRawResource(R.raw.fad_movil_documentos);
    }

    /**
     * Copies the stream one byte at a time until read() returns -1. On an IOException the bytes
     * read so far are still returned. The stream is not closed here, and toString decodes with the
     * platform default charset.
     */
    public String convertStreamToString(InputStream dataFile) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int readByte = 0;
        try {
            readByte = dataFile.read();
            while (readByte != -1) {
                baos.write(readByte);
                readByte = dataFile.read();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toString();
    }

    @RequiresApi(api = 26)
    public ArrayList<String> currentMonthYear()
    {
        Calendar currentDate = Calendar.getInstance();
        // Calendar months are zero-based, so one is added. Index 0 of the list holds the month and
        // index 1 the year, both unpadded.
        int mes = currentDate.get(Calendar.MONTH) + 1;
        int anno = currentDate.get(Calendar.YEAR);
        ArrayList<String> currentMonthYear = new ArrayList<>();
        currentMonthYear.add(String.valueOf(mes));
        currentMonthYear.add(String.valueOf(anno));
        return  currentMonthYear;
    }

    @RequiresApi(api = 26)
    public String currentDate()
    {
        Calendar currentDate = Calendar.getInstance();
        String date = String.valueOf(currentDate.get(Calendar.YEAR));
        // Fields are not zero-padded, so a month of 3 and a minute of 7 come out as "-3" and ":7".
        // HOUR_OF_DAY gives the 0–23 hour.
        date += "-" + String.valueOf(currentDate.get(Calendar.MONTH) + 1);
        date += "-" + String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH));
        date += " " + String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY));
        date += ":" + String.valueOf(currentDate.get(Calendar.MINUTE));
        date += ":" + String.valueOf(currentDate.get(Calendar.SECOND));
        return  date;
    }

    public Date formatDate(String dateTime)
    {
        String pattern = "yyyy-MM-dd hh:mm:ss";
        SimpleDateFormat objSDF = new SimpleDateFormat(pattern);
        // If parsing fails, the exception is only printed and this Date, holding the current time,
        // is returned.
        Date date = new Date();
        try {
            date = objSDF.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Walks down the ContextWrapper chain through getBaseContext until an Activity is found. A
     * context that is neither an Activity nor a wrapper ends the search with null.
     */
    public static Activity getActivityFromContext(Context context) {
        if (context.getClass() == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;

        } else if (context instanceof ContextWrapper) {
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

}
