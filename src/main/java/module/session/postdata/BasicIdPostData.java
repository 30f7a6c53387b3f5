/*
 * Base payload holding the userSecrKey and udid that the identity and logged-request payloads pass
 * up.
 */
package module.session.postdata;

public class BasicIdPostData extends AbstractPostData {
    public String udid;
    public String userSecrKey;

    public BasicIdPostData(String userSecrKey, String udid) {
        this.userSecrKey = userSecrKey;
        this.udid = udid;
    }
}
