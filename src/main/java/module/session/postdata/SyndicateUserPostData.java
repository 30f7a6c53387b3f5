package module.session.postdata;

public class SyndicateUserPostData extends AbstractIdentityPostData {
    public String userBirthYear;
    public int userGender;
    public String uid;

    public SyndicateUserPostData(AppIdentityPostData appIdentityPostData, DeviceInfoPostData deviceInfoPostData,
                                 String userId, String userKey, String birthYear, int gender, String identityId, String identityKey, String uid) {
        super(identityId, identityKey, appIdentityPostData, userId, userKey, deviceInfoPostData);
        if (BasicUtility.isValidString(birthYear)) {
            this.userBirthYear = birthYear;
        }
        this.userGender = gender;
        this.uid = uid;
    }
}
