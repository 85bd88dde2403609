package cz.pelvoro.pillow.models.change;

/**
 * One participation (deductible) value: its id and the amount as text, "0" meaning none.
 */
public class GwtXmlParPolicyParticipationValue {

    Integer id;
    String value;

    public GwtXmlParPolicyParticipationValue() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
