/*
 * Data holder for a push trigger: a trigger name, an embedded promotion and a function name.
 */
package module.session.objects;

public class PushPayloadTriggerType extends JSONObjectBased{

    public String trigger;
    public PromotionObject promotion;
    public String function;


}
