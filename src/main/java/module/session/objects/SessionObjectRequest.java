/*
 * Session response model with a message, a touch-catch block and daily counters.
 */
package module.session.objects;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SessionObjectRequest extends RestObjectRequest
{
    @Expose
    public MobiiMessage mobiiMessage;

    public int touchLimitPerDay;

    public int daily_catch_left;
    
    public int scratcherShareAddAmount;


    public static class MobiiMessage
    {

        public String message;
        public long timestamp;
        public String image;



    }




    @Expose
    public TouchCatch touchCatch;

    public static class TouchCatch {


        public List<String> touchValues;
        public String touchValue;
        public long lastUpdated;

    }
}
