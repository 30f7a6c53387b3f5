/*
 * Flattens any JSON value into one string. A primitive gives its text, and an object gives its
 * member values joined in iteration order. Anything else, such as an array or null, gives an empty
 * string.
 */
package module.session.objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class StringDeserializer implements JsonDeserializer<String>
{

	@Override
	public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
        StringBuilder strBuilder = new StringBuilder();


		if (json.isJsonObject()) {

			Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();

			{
				for (Map.Entry<String, JsonElement> jsEntry : entrySet) {
					// Skips null members and any member whose name equals the decoded constant, so
					// that member's value never reaches the output.
					if(MobiiFeedObjectRequest.toString("").equals(jsEntry.getKey()) || jsEntry.getValue().isJsonNull())
						continue;
					// Nested values go back through the context with the same target type. With
					// this class registered for String, {"a":"x","b":{"c":"y"}} yields "xy",
					// provided neither a nor c is the skipped name.
					if(jsEntry.getValue().isJsonPrimitive())
						strBuilder.append(jsEntry.getValue().getAsString());
					else
						strBuilder.append((Object) context.deserialize(jsEntry.getValue(), typeOfT));
				}
			}
		}
		else
			if(json.isJsonPrimitive())
			strBuilder.append(json.getAsString());
		return strBuilder.toString();
	}

}
