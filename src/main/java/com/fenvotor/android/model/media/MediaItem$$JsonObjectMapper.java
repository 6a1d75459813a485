/*
 * Converts between JSON objects and MediaItem instances under the LoganSquare JsonMapper contract.
 * parse puts the parser on an object. Then, for each key, it moves to the value and hands it to
 * parseField, which copies the keys it knows into MediaItem fields and ignores the rest. serialize
 * writes the same keys back but leaves out null strings and a null video length. Dates, media type
 * and record mode go through the shared converter instances.
 */
package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fenvotor.android.model.utils.DateConverter;
import com.fenvotor.android.model.utils.DateConverterISO8061;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MediaItem$$JsonObjectMapper extends JsonMapper<MediaItem> {
  /**
   * Every parse and serialize call shares these converter instances; datetime and end_date use
   * DateConverter, while start_date alone uses the ISO converter.
   */
  public static final DateConverterISO8061 COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061 = new DateConverterISO8061();
  public static final DateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER = new DateConverter();
  public static final MediaTypeConverter COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER = new MediaTypeConverter();
  public static final RecordModeTypeConverter COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER = new RecordModeTypeConverter();

  @Override
  public MediaItem parse(JsonParser jsonParser) throws IOException {
    MediaItem instance = new MediaItem();
    // A parser that has not been read yet has no current token, so it is advanced once to reach
    // the opening brace of a top-level object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as null or an array, is skipped as a whole and yields
    // null instead of an empty MediaItem.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value, which is where parseField expects the parser to
      // be.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the contents of any object or array value that parseField did not consume, including
      // unknown keys, so the next token read by the loop is the following field name or the
      // closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MediaItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("bucket".equals(fieldName)) {
      instance.bucket = jsonParser.getValueAsString(null);
    } else if ("camera_hash".equals(fieldName)) {
      instance.cameraHash = jsonParser.getValueAsString(null);
    } else if ("datetime".equals(fieldName)) {
      instance.date = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if ("edgeStorageDownloadUrl".equals(fieldName)) {
      instance.edgeStorageDownloadUrl = jsonParser.getValueAsString(null);
    } else if ("edgeStorageMediaReady".equals(fieldName)) {
      instance.edgeStorageMediaReady = jsonParser.getValueAsBoolean();
    } else if ("edgeStoragePlaybackUrl".equals(fieldName)) {
      instance.edgeStoragePlaybackUrl = jsonParser.getValueAsString(null);
    } else if ("end_date".equals(fieldName)) {
      instance.endDate = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if ("media_id".equals(fieldName)) {
      instance.mediaId = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      instance.mediaType = COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER.parse(jsonParser);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("record_mode".equals(fieldName)) {
      instance.recordMode = COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER.parse(jsonParser);
    } else if ("start_date".equals(fieldName)) {
      instance.startDate = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061.parse(jsonParser);
    } else if ("storage".equals(fieldName)) {
      instance.storage = jsonParser.getValueAsString(null);
    } else if ("trigger".equals(fieldName)) {
      instance.trigger = jsonParser.getValueAsString(null);
    } else if ("video_length".equals(fieldName)) {
      // A JSON null keeps videoLength null; any other token is read with getValueAsInt, so "12"
      // becomes 12 and a value that is not a number becomes 0.
      instance.videoLength = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? (Integer) jsonParser.getValueAsInt() : null;
    } else if ("videoUrl".equals(fieldName)) {
      instance.videoUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(MediaItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When writeStartAndEnd is false, the fields are written into an object that the caller has
    // already opened and will close.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.bucket != null) {
      jsonGenerator.writeStringField("bucket", object.bucket);
    }

    if (object.cameraHash != null) {
      jsonGenerator.writeStringField("camera_hash", object.cameraHash);
    }

    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.date, "datetime", true, jsonGenerator);

    if (object.edgeStorageDownloadUrl != null) {
      jsonGenerator.writeStringField("edgeStorageDownloadUrl", object.edgeStorageDownloadUrl);
    }

    // The primitive flag has no null state, so it is written every time, as false when never set.
    jsonGenerator.writeBooleanField("edgeStorageMediaReady", object.edgeStorageMediaReady);

    if (object.edgeStoragePlaybackUrl != null) {
      jsonGenerator.writeStringField("edgeStoragePlaybackUrl", object.edgeStoragePlaybackUrl);
    }

    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.endDate, "end_date", true, jsonGenerator);

    if (object.mediaId != null) {
      jsonGenerator.writeStringField("media_id", object.mediaId);
    }

    COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIATYPECONVERTER.serialize(object.mediaType, "type", true, jsonGenerator);

    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }

    COM_FENVOTOR_ANDROID_MODEL_MEDIA_RECORDMODETYPECONVERTER.serialize(object.recordMode, "record_mode", true, jsonGenerator);

    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTERISO8061.serialize(object.startDate, "start_date", true, jsonGenerator);

    if (object.storage != null) {
      jsonGenerator.writeStringField("storage", object.storage);
    }

    if (object.trigger != null) {
      jsonGenerator.writeStringField("trigger", object.trigger);
    }

    if (object.videoLength != null) {
      jsonGenerator.writeNumberField("video_length", object.videoLength);
    }

    if (object.videoUrl != null) {
      jsonGenerator.writeStringField("videoUrl", object.videoUrl);
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
