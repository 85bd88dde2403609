/*
 * Carries a response code, message lines, a kind and a list of warning codes. containsWarning lets
 * callers test for one warning without walking the list.
 */
package cz.pelvoro.pillow.models.car;

import cz.pelvoro.pillow.models.workflow.Code;

import java.util.List;

public class GwtXmlParOdometerStateResponse {
	String code;
	List<String> message;
	String kind;
	List<Code> warnings;

	public String getCode() {
		return code;
	}

	public List<String> getMessage() {
		return message;
	}

	public String getKind() {
		return kind;
	}

	// vraci true v pripade ze obsahuje warning kod
	public boolean containsWarning(String warningCode) {
		// A null warnings list means no warnings and gives false; the match is exact and
		// case-sensitive.
		if (this.warnings != null)
			for (Code warning : this.warnings) {
				if (warning.getCode().equals(warningCode)) {
					return true;
				}
			}
		return false;
	}

    public void setWarnings(List<Code> warnings) {
        this.warnings = warnings;
    }
}
