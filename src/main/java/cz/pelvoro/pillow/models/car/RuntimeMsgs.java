/*
 * Pairs a message code with its text; ResponseError reads these values from its runtimeMsgs list.
 */
package cz.pelvoro.pillow.models.car;

public class RuntimeMsgs {

	private String msgCode;
	private String msgText;

	public String getMsgCode() {
		return msgCode;
	}

	public String getMsgText() {
		return msgText;
	}
}
