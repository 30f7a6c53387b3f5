/*
 * Carries a request to insert into the user's wallet, holding promotion, campaign, media target
 * and media identifiers plus a trigger value and its type alongside the logged request values.
 */
package module.session.postdata;

public class InsertToWalletPostData_new extends AbstractLoggedRequestPostData {

    public String userToken;
    public String promotionID;
    public String campaignID;
    public String mediaTargetID;
    public String mediaID;
    public String trigger_val;
    /**
     * The trigger type comes from CatchPromotionPostData_new, so both requests describe triggers
     * with the same type.
     */
    public CatchPromotionPostData_new.TriggerType trigger_type;

    /**
     * @param userToken The user token that will allow identifying the user.
     */
    public InsertToWalletPostData_new(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfoPostData, String userSecrKey, String udid, String userToken, String promotionID, String campaignID, String mediaTargetID, String mediaID, String trigger_val, CatchPromotionPostData_new.TriggerType trigger_type) {
        super(appIdentity, deviceInfoPostData, userSecrKey, udid);
        this.userToken = userToken;
        this.promotionID = promotionID;
        this.campaignID = campaignID;
        this.mediaTargetID = mediaTargetID;
        this.mediaID = mediaID;
        this.trigger_val = trigger_val;
        this.trigger_type = trigger_type;

    }
}
