/*
 * Holds one page of tasks; totalEntries is exposed, while returnedEntries has no getter.
 */
package cz.pelvoro.pillow.models.workflow;

import java.util.List;

public class GwtXmlTaskList {
    List<GwtXmlTask> tasks;
    int totalEntries;
    int returnedEntries;

    public List<GwtXmlTask> getTasks() {
        return tasks;
    }

    public int getTotalEntries() {
        return totalEntries;
    }
}
