package actv8.me.tvwalletsdk;

/**
 * Reaches classes and members through opaque numbers whose table is hidden (not in the first commit's
 * files). Only the signatures that UserRegistrationPostData and PostDataInterface$1 call; each refuses,
 * so what rests on them fails by the hidden table.
 */
public class Application$BuildConfig {

    private static UnsupportedOperationException hidden(Object what) {
        return new UnsupportedOperationException("Application$BuildConfig: the member table is hidden; " + what + " can't be reached");
    }

    public static Object invokeMember(String className, int id, Object[] args) {
        throw hidden(id);
    }

    public static Object invoke(String className) {
        throw hidden(className);
    }

    public static Object invoke(Object target, int id) {
        throw hidden(id);
    }

    public static Object invoke(Object target, int id, Object arg) {
        throw hidden(id);
    }

    public static Object invoke(String className, int id, Object[] args) {
        throw hidden(id);
    }

    public static Object invokeOn(Object member, Object target, int id, Object arg) {
        throw hidden(id);
    }

    public static Object lookup(String className) {
        throw hidden(className);
    }
}
