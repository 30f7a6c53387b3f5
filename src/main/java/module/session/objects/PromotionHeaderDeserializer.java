/*
 * Turns any JSON value into a PromotionHeader map. An object becomes one entry per non-null
 * member, and a bare primitive becomes one entry under a decoded key. JSON null becomes one entry
 * whose key and value are both decoded, and an array gives an empty map.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class PromotionHeaderDeserializer implements JsonDeserializer<PromotionHeader> {

    @Override
    public PromotionHeader deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) 
    throws JsonParseException
    {
        PromotionHeader headerList = new PromotionHeader();

        if (json.isJsonObject())
        {
            Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();

            {
                for (Map.Entry<String, JsonElement> jsEntry : entrySet)
                {
                    // Null members are left out rather than stored with null values.
                    if (jsEntry.getValue().isJsonNull())
                        continue;
                    // a nested object or array is kept as its JSON text
                    headerList.put(jsEntry.getKey(), jsEntry.getValue().isJsonPrimitive() ? jsEntry.getValue().getAsString() : jsEntry.getValue().toString());
                }
            }
        }
        else
        	if(json.isJsonPrimitive())
            	headerList.put(MobiiFeedObjectRequest.toString(""), json.getAsString());
        else if (json.isJsonNull()) {
			// Key and value both come from toString called in deserialize, so they share the same
			// caller-dependent key stream.
			headerList.put(MobiiFeedObjectRequest.toString(""), MobiiFeedObjectRequest.toString(""));
		}
        return headerList;
    }
}
