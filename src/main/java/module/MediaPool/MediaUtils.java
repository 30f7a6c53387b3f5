package module.MediaPool;

public class MediaUtils {

    private MediaUtils(){};

    public static String getMediaServerUrl(String resName){
        if(resName == null || resName.length() == 0)
            return null;

        // Other names are appended directly to the media server address, with no separator added.
        if(!resName.startsWith("http://") && !resName.startsWith("https://")){
            StringBuilder builder = new StringBuilder();
            builder.append(MediaPool.getMediaServerAddress());
            builder.append(resName);
            return builder.toString();
        }

        return resName;
    }

}
