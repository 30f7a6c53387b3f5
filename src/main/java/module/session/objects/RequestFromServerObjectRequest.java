/*
 * Response model whose Requirements block describes a field being requested, its prompt and
 * approval and rejection messages, plus id and client fields.
 */
package module.session.objects;

import java.util.HashMap;

public class RequestFromServerObjectRequest extends RestObjectRequest{

    public Requirements requirements;
    public static class Requirements extends JSONObjectBased {
        public String reqFieldType;
        public String reqFieldName;
        public String reqFieldValue;
        public String onUserAppoveMessage;
        public String onUserRejectMessage;
        public String reqFieldMessage;
        /**
         * A string map, so an object-valued id is read into its member pairs.
         */
        public HashMap<String, String> _id;
        public String NCR_enterprise_id;
        public String cl_secr_key;
        public String cl_name;
    }

}
