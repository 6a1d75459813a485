/*
 * Converts JSON date strings to Date objects for LoganSquare, accepting either a space-separated
 * "yyyy-MM-dd HH:mm:ss" form or a form with a literal T and Z, and reads both as UTC. Each parse
 * replaces the public dateFormatter field, so getDateFormat returns whichever pattern the most
 * recent parse chose.
 */
package com.fenvotor.android.model.utils;

import com.bluelinelabs.logansquare.typeconverters.DateTypeConverter;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateConverter extends DateTypeConverter
{
    public DateFormat dateFormatter;

    public DateConverter() {
        this.dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public DateFormat getDateFormat() {
        return dateFormatter;
    }

    @Override
    public Date parse(final JsonParser jsonParser)
            throws IOException
    {
        try {
            // Any letter in the text, such as the T in 2020-01-02T03:04:05Z, selects the T/Z
            // pattern. Text made only of digits, dashes, spaces and colons uses the
            // space-separated pattern.
            if(jsonParser.getText().matches(".*[a-zA-Z]+.*")){
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            }else
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return this.dateFormatter.parse(jsonParser.getText());
        } catch (ParseException e) {
            // When the space-separated pattern fails, the T/Z pattern is tried once more before
            // the failure becomes an IOException.
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return this.dateFormatter.parse(jsonParser.getText());
            } catch (ParseException e1) {
                e1.printStackTrace();
                throw new IOException("Parse Exception");
            }
        }
    }
}
