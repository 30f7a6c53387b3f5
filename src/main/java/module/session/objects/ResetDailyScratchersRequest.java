/*
 * Model for the daily scratcher reset; its counters are private and readable only through getters.
 */
package module.session.objects;

public class ResetDailyScratchersRequest extends RestObjectRequest{

    public String userSecrKey;

    private int daily_catch_limit;
    private int daily_catch;
    private boolean scratcher_added;

    /**
     * Returns daily_catch_limit, not daily_catch.
     */
    public int getDailiesNumber()
    {
        return daily_catch_limit;
    }
    
	public boolean isScratcher_added() {
		return scratcher_added;
	}

	public int getDaily_catch() {
		return daily_catch;
	}
    
}
