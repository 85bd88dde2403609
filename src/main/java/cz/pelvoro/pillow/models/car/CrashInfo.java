/*
 * Holds four display strings (title, description, button text and a call string), all given at
 * construction and read back through getters with no setters.
 */
package cz.pelvoro.pillow.models.car;

public class CrashInfo {

    private String title;
    private String desc;
    private String button;
    private String call;

	public CrashInfo(String title, String desc, String button, String call) {
        this.title = title;
        this.desc = desc;
        this.button = button;
        this.call = call;
	}

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButton() {
        return button;
    }

    public String getCall() {
        return call;
    }
}
