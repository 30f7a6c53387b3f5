/*
 * Builds a syndicate-user request body from identity, device, email, password, key and udid, plus
 * optional birth year, gender and uid.
 */
package module.session.postdata;

public class SyndicateUserPostData extends AbstractIdentityPostData {
    public String userBirthYear;
    public int userGender;
    public String uid;

    public SyndicateUserPostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData,
                                 String userEmail, String userPassword, String birthYear, int gender, String userSecrKey, String udid, String uid) {
        super(userSecrKey, udid, appIdentityPostData, userEmail, userPassword, deviceInfoPostData);
        // userBirthYear stays null unless BasicUtility.isValidString accepts birthYear; gender and
        // uid are copied without any check.
        if (BasicUtility.isValidString(birthYear)) {
            this.userBirthYear = birthYear;
        }
        this.userGender = gender;
        this.uid = uid;
    }
}
