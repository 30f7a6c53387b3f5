/*
 * Logout request model carrying the user's secret key and token.
 */
package module.session.objects;

public class UserLogoutObjectRequest extends RestObjectRequest
{

	public String userSecrKey, userToken;
	
	
}
