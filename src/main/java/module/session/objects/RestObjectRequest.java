/*
 * Base for this package's request and response models, carrying a server-request flag plus an
 * error code and message that default to 0 and "".
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

public class RestObjectRequest extends JSONObjectBased
{

	@Expose
    public boolean requestFromServer;
	
	
	@Expose
	public String errorMessage = "";
	
	@Expose
	public int error = 0;
	



}
