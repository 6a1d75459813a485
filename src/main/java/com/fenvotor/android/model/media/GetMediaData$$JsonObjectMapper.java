/*
 * Converts GetMediaData to and from JSON with a streaming parser and generator: parse requires an
 * object, steps through its fields and lets parseField fill the matching members. The cr_events
 * and media arrays are built element by element through the EventItem and MediaItem mappers held
 * in static fields. serialize writes those lists back as arrays alongside the scalar fields,
 * omitting null references.
 */
package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetMediaData$$JsonObjectMapper extends JsonMapper<GetMediaData> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  public static final JsonMapper<EventItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(EventItem.class);
  public static final JsonMapper<MediaItem> COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(MediaItem.class);

  @Override
  public GetMediaData parse(JsonParser jsonParser) throws IOException {
    GetMediaData instance = new GetMediaData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetMediaData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("end_time".equals(fieldName)) {
      // Null stays null; other values are coerced to long.
      instance.endTime = jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? jsonParser.getValueAsLong() : null;
    } else if ("cr_events".equals(fieldName)) {
      // A non-array value, JSON null included, leaves events null rather than an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<EventItem> list1 = new ArrayList<EventItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element starts at its own token, so an element that is not an object is added as
          // null by the EventItem mapper.
          list1.add(COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.events = list1;
      } else {
        instance.events = null;
      }
    } else if ("completed".equals(fieldName)) {
      // Coerced to int; null or non-numeric input gives 0.
      instance.isCompleted = jsonParser.getValueAsInt();
    } else if ("media".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MediaItem> list2 = new ArrayList<MediaItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list2.add(COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.media = list2;
      } else {
        instance.media = null;
      }
    } else if ("vod_hostname".equals(fieldName)) {
      instance.vodHostname = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GetMediaData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.endTime != null) {
      jsonGenerator.writeNumberField("end_time", object.endTime);
    }
    List<EventItem> events = object.events;
    if (events != null) {
      jsonGenerator.writeFieldName("cr_events");
      jsonGenerator.writeStartArray();
      for (EventItem element1 : events) {
        // Null elements are dropped, so a list of [a, null, b] is written as two objects and a
        // re-parsed copy has two entries.
        if (element1 != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_EVENTITEM__JSONOBJECTMAPPER.serialize(element1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Written even when it is 0, unlike the nullable fields.
    jsonGenerator.writeNumberField("completed", object.isCompleted);
    List<MediaItem> media = object.media;
    if (media != null) {
      jsonGenerator.writeFieldName("media");
      jsonGenerator.writeStartArray();
      for (MediaItem element2 : media) {
        if (element2 != null) {
          COM_FENVOTOR_ANDROID_MODEL_MEDIA_MEDIAITEM__JSONOBJECTMAPPER.serialize(element2, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Omitted when null, which parsing reads back as null.
    if (object.vodHostname != null) {
      jsonGenerator.writeStringField("vod_hostname", object.vodHostname);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
