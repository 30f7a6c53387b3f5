/*
 * Push message model whose payload stays a raw Gson JsonObject instead of a typed object.
 */
package module.session.objects;

import com.google.gson.JsonObject;

public class PushPromotionObject extends RestObjectRequest{

    public String type;
    public String messageId;
    public JsonObject payload;
    public String alertType;
    public String alertData;
}
