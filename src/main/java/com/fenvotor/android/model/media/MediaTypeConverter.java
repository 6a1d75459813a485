package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * Reads and writes a media item's media type ("VIDEO" or "IMAGE") as the Boolean MediaItem keeps.
 */
public class MediaTypeConverter extends StringBasedTypeConverter<Boolean> {

    @Override
    public Boolean getFromString(String string) {
        return MediaItem.valueOfMediaType(string);
    }

    @Override
    public String convertToString(Boolean object) {
        return MediaItem.mediaTypeToString(object);
    }
}
