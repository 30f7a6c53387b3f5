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
        JsonElement mainHeaderObject = json;

        PromotionHeader headerList = new PromotionHeader();

        if (mainHeaderObject.isJsonObject())
        {
            Set<Map.Entry<String, JsonElement>> entrySet = mainHeaderObject.getAsJsonObject().entrySet();

            {
                for (Map.Entry<String, JsonElement> jsEntry : entrySet)
                {
                    headerList.put(jsEntry.getKey(), jsEntry.getValue().getAsString());       
                }
            }
        }
        else
        	if(mainHeaderObject.isJsonPrimitive())
            	headerList.put(MobiiFeedObjectRequest.toString(""), mainHeaderObject.getAsString());
        else if (mainHeaderObject.isJsonNull()) {
			headerList.put(MobiiFeedObjectRequest.toString(""), MobiiFeedObjectRequest.toString(""));
		}
        return headerList;
    }
}
