/*
 * Converts EventItem objects to and from JSON with Jackson's streaming parser and generator. parse
 * checks that the input is an object, then for each field advances to the value and hands it to
 * parseField, which fills the matching member and ignores unknown keys. Dates go through a shared
 * DateConverter, leaf values of the two-level event_data map go through LoganSquare's generic
 * Object mapper, and the bitmap goes through a converter looked up from LoganSquare. serialize
 * writes the fields in a fixed order, leaving out null references but writing both booleans every
 * time.
 */
package com.fenvotor.android.model.media;

import android.graphics.Bitmap;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fenvotor.android.model.utils.DateConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class EventItem$$JsonObjectMapper extends JsonMapper<EventItem> {
  public static final DateConverter COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER = new DateConverter();
  public static final JsonMapper<Object> COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER = LoganSquare.mapperFor(Object.class);
  public static TypeConverter<Bitmap> android_graphics_Bitmap_type_converter;

  /**
   * Looks up the Bitmap converter on the first call and returns the stored one afterwards;
   * parseField and serialize look the converter up directly instead.
   */
  public static final TypeConverter<Bitmap> getandroid_graphics_Bitmap_type_converter() {
    if (android_graphics_Bitmap_type_converter == null) {
      android_graphics_Bitmap_type_converter = LoganSquare.typeConverterFor(Bitmap.class);
    }
    return android_graphics_Bitmap_type_converter;
  }

  @Override
  public EventItem parse(JsonParser jsonParser) throws IOException {
    EventItem instance = new EventItem();
    // A parser that has not been advanced yet has no current token, so it moves to the first one
    // before checking for an object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other value, JSON null included, is stepped over and yields null instead of an empty
    // item.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested object or array that parseField left unread, such as one under an unknown
      // key, so the next token read is the next field name; after event_data the parser already
      // sits on the closing brace and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EventItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("camera_hash".equals(fieldName)) {
      // Stores null when the value is JSON null or not a scalar.
      instance.cameraHash = jsonParser.getValueAsString(null);
    } else if ("date".equals(fieldName)) {
      instance.date = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if ("end".equals(fieldName)) {
      instance.end = COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.parse(jsonParser);
    } else if ("event_data".equals(fieldName)) {
      // Only an object is accepted, and any other value clears eventData. For example
      // {"event_data":{"motion":true}} becomes a map whose key event_data holds {motion=true}.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, Map<String, Object>> map1 = new HashMap<String, Map<String, Object>>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key1 = jsonParser.getText();

          jsonParser.nextToken();
          // An inner value that is not an object is kept as a null entry and its children are
          // skipped, so the key survives while its content is dropped.
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL || jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            map1.put(key1, null);
            jsonParser.skipChildren();
          } else {
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
              String key2 = jsonParser.getText();

              jsonParser.nextToken();
              if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                map2.put(key2, null);
              } else {
                // Leaf values of any JSON type are handed to the generic mapper.
                map2.put(key2, COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.parse(jsonParser));
              }
            }
            map1.put(key1, map2);
          }
        }
        instance.eventData = map1;
      } else {
        instance.eventData = null;
      }
    } else if ("event_id".equals(fieldName)) {
      instance.eventId = jsonParser.getValueAsString(null);
    } else if ("event_item".equals(fieldName)) {
      instance.eventItem = jsonParser.getValueAsString(null);
    } else if ("event_length".equals(fieldName)) {
      // Keeps null for JSON null; other values are coerced to int, giving 0 when they cannot be.
      instance.eventLength = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsInt() : null;
    } else if ("imageCarousel".equals(fieldName)) {
      instance.setImageCarousel(LoganSquare.typeConverterFor(Bitmap.class).parse(jsonParser));
    } else if ("shouldChangecolor".equals(fieldName)) {
      // Any value Jackson cannot read as a boolean, null included, sets false.
      instance.setShouldChangecolor(jsonParser.getValueAsBoolean());
    } else if ("showItem".equals(fieldName)) {
      instance.setShowItem(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(EventItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.cameraHash != null) {
      jsonGenerator.writeStringField("camera_hash", object.cameraHash);
    }
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.date, "date", true, jsonGenerator);
    COM_FENVOTOR_ANDROID_MODEL_UTILS_DATECONVERTER.serialize(object.end, "end", true, jsonGenerator);
    Map<String, Map<String, Object>> eventData = object.eventData;
    if (eventData != null) {
      jsonGenerator.writeFieldName("event_data");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, Map<String, Object>> entry1 : eventData.entrySet()) {
        jsonGenerator.writeFieldName((entry1.getKey()).toString());
        // A null inner map is written as JSON null, which parseField reads back as a null entry.
        if (entry1.getValue() == null) {
          jsonGenerator.writeNull();
          continue;
        }
        Map<String, Object> values = entry1.getValue();
        if (values != null) {
          jsonGenerator.writeStartObject();
          for (Map.Entry<String, Object> entry2 : values.entrySet()) {
            jsonGenerator.writeFieldName(entry2.getKey().toString());
            if (entry2.getValue() == null) {
              jsonGenerator.writeNull();
              continue;
            }
            // Non-null leaf values are written right after their field name by the generic mapper.
            COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.serialize(entry2.getValue(), jsonGenerator, false);
          }
          jsonGenerator.writeEndObject();
        }
      }
      jsonGenerator.writeEndObject();
    }
    if (object.eventId != null) {
      jsonGenerator.writeStringField("event_id", object.eventId);
    }
    if (object.getEventItem() != null) {
      jsonGenerator.writeStringField("event_item", object.getEventItem());
    }
    if (object.eventLength != null) {
      jsonGenerator.writeNumberField("event_length", object.eventLength);
    }
    if (object.getImageCarousel() != null) {
      LoganSquare.typeConverterFor(Bitmap.class).serialize(object.getImageCarousel(), "imageCarousel", true, jsonGenerator);
    }
    // Both flags are written unconditionally, so re-parsing restores them exactly rather than
    // falling back to the field defaults.
    jsonGenerator.writeBooleanField("shouldChangecolor", object.isShouldChangecolor());
    jsonGenerator.writeBooleanField("showItem", object.isShowItem());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
