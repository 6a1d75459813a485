/*
 * Parses JSON date strings for LoganSquare in the single pattern yyyy-MM-dd'T'HH:mm:ss'Z' as UTC.
 * Unlike DateConverter it has no second pattern to fall back on, so any text in another form
 * becomes an IOException.
 */
package com.fenvotor.android.model.utils;

import android.util.Log;

import com.bluelinelabs.logansquare.typeconverters.DateTypeConverter;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateConverterISO8061 extends DateTypeConverter
{
    public DateFormat dateFormatter;

    public DateConverterISO8061() {
        this.dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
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
            // The text is parsed once here only to log the result, so a bad string already fails
            // on this line and reaches the catch before the return is tried.
            Log.e("datetext1=>",this.dateFormatter.parse(jsonParser.getText())+"");
            return this.dateFormatter.parse(jsonParser.getText());
        } catch (ParseException e) {
            Log.e("datetext1Error=>",jsonParser.getText());
            throw new IOException("Parse Exception");
        }
    }
}
