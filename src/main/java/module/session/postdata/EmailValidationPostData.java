package module.session.postdata;

public class EmailValidationPostData extends AbstractIdentityPostData {

    /**
     * @param email The email of the user to check.
     */
    public EmailValidationPostData(String userSecrKey, String udid, AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfo, String email) {
        super(userSecrKey, udid, appIdentity, null, null, deviceInfo);
        this.userEmail=email;
    }

}
