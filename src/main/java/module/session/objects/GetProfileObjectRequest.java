/*
 * Holds a profile response: one AllUserDetails record of email, login method, birth data, gender
 * and two integer status fields.
 */
package module.session.objects;

public class GetProfileObjectRequest extends RestObjectRequest {
	public  AllUserDetails allUserDetails;
	public static class AllUserDetails {

		public String userEmail;
		public String loginMethod;
		public String userBirthYear;
		public String userGender;
		public String userBirthDate;
		public int status;
		public int userIsActive;
	}

}
