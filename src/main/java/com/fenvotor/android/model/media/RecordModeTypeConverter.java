package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * Reads and writes a media item's record mode ("CONTINUOUS", or "MOTION"/"TRIGGERED") as the Boolean MediaItem keeps.
 */
public class RecordModeTypeConverter extends StringBasedTypeConverter<Boolean> {

    @Override
    public Boolean getFromString(String string) {
        return MediaItem.valueOfRecordMode(string);
    }

    @Override
    public String convertToString(Boolean object) {
        return MediaItem.recordModeToString(object);
    }
}
