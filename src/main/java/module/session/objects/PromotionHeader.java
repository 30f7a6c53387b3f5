/*
 * A plain String-to-String HashMap that PromotionHeaderDeserializer fills.
 */
package module.session.objects;

import java.util.HashMap;

public class PromotionHeader extends HashMap<String, String>{
    
    private static final long serialVersionUID = 1L; 

}
