/*
 * Login response model with user credentials, daily counters, a reset time and registration flags.
 */
package module.session.objects;

public class SyndicatedUserLoginRequest extends RestObjectRequest {

    public String userSecrKey;
    public String userToken;
    public int daily_catch_left;
    public boolean initialized;
    public boolean newUserRegistration;
    public String udid;
    public String userAccountPIN;
    public long daily_reset_time;
}
