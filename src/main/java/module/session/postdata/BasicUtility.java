package module.session.postdata;

public class BasicUtility {
    // A string that holds something other than blanks
    public static boolean isValidString(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
