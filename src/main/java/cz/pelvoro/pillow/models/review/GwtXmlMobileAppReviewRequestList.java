/*
 * Wraps a list of review requests and hands back that list as stored; it stays null when no items
 * were set.
 */
package cz.pelvoro.pillow.models.review;

import java.util.List;

public class GwtXmlMobileAppReviewRequestList {

    List<GwtXmlMobileAppReviewRequest> items;

    public List<GwtXmlMobileAppReviewRequest> getItems() {
        return items;
    }
}
