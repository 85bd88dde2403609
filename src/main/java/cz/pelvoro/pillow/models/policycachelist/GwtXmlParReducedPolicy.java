/*
 * A short policy record holding id, product, object id, begin and state. getPolicyId and
 * getProductCode return the id and product fields, and only state and product have setters.
 */
package cz.pelvoro.pillow.models.policycachelist;

public class GwtXmlParReducedPolicy {
    String id;
    String product;
    Integer objId;
    String begin;
    String state;

    public String getProductCode() {
        return product;
    }

    public String getPolicyId() {
        return id;
    }

    public Integer getObjId() {
        return objId;
    }

    public String getBegin() {
        return begin;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
