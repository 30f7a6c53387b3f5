package module.session.postdata;

public class BasicIdPostData extends AbstractPostData {
    public String udid;
    public String userSecrKey;

    public BasicIdPostData(String uuid, String usk) {
        this.userSecrKey = uuid;
        this.udid = usk;
    }
}
