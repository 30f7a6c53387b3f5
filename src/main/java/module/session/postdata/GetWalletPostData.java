/*
 * Carries a wallet fetch request that adds userToken, source and timeStamp to the values held by
 * the logged request superclass.
 */
package module.session.postdata;

public class GetWalletPostData extends AbstractLoggedRequestPostData {

    public String userToken;
    public String source;
    /**
     * timeStamp is a string, unlike the long timestamp in MobiiFeedPostData, so the caller decides
     * its format.
     */
    public String timeStamp;

    /**
     * @param userToken The user token that will allow identifying the user.
     */
    public GetWalletPostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfoPostData, String userSecrKey, String udid, String userToken, String source, String timeStamp) {
        super(appIdentity, deviceInfoPostData, userSecrKey, udid);
        this.userToken = userToken;
        this.source = source;
        this.timeStamp = timeStamp;
    }
}
