/*
 * Fills eight string fields from a member reply by cutting out the text between the first opening
 * and first closing tag of each name. A tag that is absent, or whose closing tag comes first,
 * gives an empty string.
 */
package talvolor;

// the member that imeRequestErx.jsp answers, each value between its tags
public class me {

	String NOM_CLIENT, PRENOM_CLIENT, AGE, TEL, SEXE, global_ineza_id, NUM_AFFILIATION, ASSURANCE;

	public me(String res) {
		NOM_CLIENT = getValue(res, "NOM_CLIENT");
		PRENOM_CLIENT = getValue(res, "PRENOM_CLIENT");
		AGE = getValue(res, "AGE");
		TEL = getValue(res, "TEL");
		SEXE = getValue(res, "SEXE");
		global_ineza_id = getValue(res, "global_ineza_id");
		NUM_AFFILIATION = getValue(res, "NUM_AFFILIATION");
		ASSURANCE = getValue(res, "ASSURANCE");
	}

	static String getValue(String res, String tag) {
		int start = res.indexOf("<" + tag + ">");
		int end = res.indexOf("</" + tag + ">");
		if (start < 0 || end < start) {
			return "";
		}
		// Skips the opening tag: for tag AGE in "<AGE>1990</AGE>", start 0 plus 3 plus 2 gives 5,
		// so the value is 1990.
		return res.substring(start + tag.length() + 2, end);
	}

}
