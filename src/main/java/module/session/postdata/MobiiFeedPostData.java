/*
 * Carries a feed request; it extends AbstractPostData directly, so it takes no user secret key or
 * udid, and holds the app identity, device info, an int page and a long timestamp itself.
 */
package module.session.postdata;

/**
 * Post data encoder to get MobiiFeed.
 */
public class MobiiFeedPostData extends AbstractPostData {

    public AppIdentityPostData appIdentity;
    public DeviceInfoPostData deviceInfo;

    public int page;
    public long timestamp;

    public MobiiFeedPostData(AppIdentityPostData appIdentity, DeviceInfoPostData deviceInfo, int page, long timestamp) {

        super();

        this.appIdentity  = appIdentity;
        this.deviceInfo   = deviceInfo;

        this.page = page;
        this.timestamp = timestamp;

    }

}
