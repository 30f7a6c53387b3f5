package module.session.postdata;

public class EmailValidationPostData extends AbstractIdentityPostData {

    /**
     * @param email The email of the user to check.
     */
    public EmailValidationPostData(String clientId, String clientKey, AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfo, String email) {
        super(clientId, clientKey, appIdentity, null, null, deviceInfo);
        this.userEmail=email;
    }

}
