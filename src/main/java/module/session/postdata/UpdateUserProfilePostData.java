/*
 * Builds a profile-update request body: the shared logged-request fields plus a user token and
 * four profile values.
 */
package module.session.postdata;

public class UpdateUserProfilePostData extends AbstractLoggedRequestPostData {
    public String userToken;
    public String userGender;
    public String userBirthYear;
    public String userBirthDate;
    public String userPrivacyOptOut;

    /**
     * Gender and birth year arrive here as Strings, unlike the int gender in
     * SyndicateUserPostData, so callers must convert before building this body.
     */
    public UpdateUserProfilePostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData,
                                     String userSecrKey, String udid, String userToken, String userGender, String userBirthYear, String userBirthDate, String userPrivacyOptOut) {
        super(appIdentityPostData, deviceInfoPostData, userSecrKey, udid);
        // Every profile value is stored as passed, with no validation, so null or empty strings
        // reach the body unchanged.
        this.userToken = userToken;
        this.userGender = userGender;
        this.userBirthYear = userBirthYear;
        this.userBirthDate = userBirthDate;
        this.userPrivacyOptOut = userPrivacyOptOut;
    }
}
