/*
 * Holds an account change together with a title string; both are set once in the constructor and
 * are only read afterwards.
 */
package cz.pelvoro.pillow.models.account;

public class ChangeOrTitle {
    GwtXmlParAccountChange change;
    String title;

    public ChangeOrTitle(GwtXmlParAccountChange change, String title) {
        this.change = change;
        this.title = title;
    }

    public GwtXmlParAccountChange getChange() {
        return change;
    }

    public String getTitle() {
        return title;
    }
}
