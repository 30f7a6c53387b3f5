/*
 * Converts a Gson JSON tree into a MainMedia whose list holds one PromotionObject.MediaObject per
 * usable item. deserialize accepts a JSON object, whose member values are each one item and whose
 * keys are ignored, or a JSON array of item objects; any other shape gives an empty list. Both
 * paths pass each item to getObject, which reads type, image, video and thumbnail under names
 * produced by MobiiFeedObjectRequest.toString, and skip the items for which it returns null.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class MainMediaDeserializer implements JsonDeserializer<MainMedia> {

    /**
     * Builds one media item from a JSON object. The field read as the type must be present,
     * because get returns null for an absent name. Image, video and thumbnail are optional and
     * stay unset when absent or JSON null. A null return means the field read as the type is JSON
     * null, and the callers then drop the item.
     */
    private  PromotionObject.MediaObject getObject(JsonObject jsobject)
    {
        PromotionObject.MediaObject mObject = new PromotionObject.MediaObject();

        // Each field name is decoded at run time by MobiiFeedObjectRequest.toString, whose key
        // stream depends on the calling class and method. Moving these lookups into another method
        // can change the names they decode to.
        if (jsobject.get(MobiiFeedObjectRequest.toString("")).isJsonNull())
            return null;
            String type = jsobject.get(MobiiFeedObjectRequest.toString("")).getAsString();

            mObject.setType(type);
            JsonElement image = jsobject.get(MobiiFeedObjectRequest.toString(""));
            if (image != null
                    && !image.isJsonNull()) {
                mObject.setImage(image.getAsString());
            }
            JsonElement video = jsobject.get(MobiiFeedObjectRequest.toString(""));
            if (video != null
                    && !video.isJsonNull()) {
                mObject.setVideo(video.getAsString());
            }

            JsonElement thumbnail = jsobject.get(MobiiFeedObjectRequest.toString(""));
            if (thumbnail != null
                    && !thumbnail.isJsonNull()) {
                mObject.setThumbnail(thumbnail.getAsString());
            }

            return mObject;
    }

    @Override
    public MainMedia deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        MainMedia mainMedia = new MainMedia();

        ArrayList<PromotionObject.MediaObject> mediaList = new ArrayList<PromotionObject.MediaObject>();

        // For an object, each non-null member value must itself be a JSON object, because
        // getAsJsonObject throws otherwise.
        if (json.isJsonObject()) {
            Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();

            for (Map.Entry<String, JsonElement> jsEntry : entrySet) {
                if (jsEntry.getValue().isJsonNull())
                    continue;
                PromotionObject.MediaObject media = getObject(jsEntry.getValue().getAsJsonObject());
                if (media != null)
                    mediaList.add(media);
            }
        }
        else if (json.isJsonArray()) {
            // Array elements that are not objects, including JSON null, are skipped rather than
            // rejected.
            for (JsonElement jselement : json.getAsJsonArray()) {
                if (jselement.isJsonObject() && !jselement.isJsonNull()) {
                    JsonObject jsobject = jselement.getAsJsonObject();
                    PromotionObject.MediaObject media = getObject(jsobject);
                    if (media != null)
                        mediaList.add(media);
                }
            }
        }

        // The list is set even when nothing matched, so a primitive, null or empty input yields an
        // empty list and not a null one.
        mainMedia.setMediaList(mediaList);
        return mainMedia;
    }
}
