/*
 * Describes the author of a post; Post.isMy compares this objId with the stored user objId.
 */
package cz.pelvoro.pillow.models.workflow;

public class CreatedBy {
    String code;
    String displayName;
    boolean isMale;
    String login;
    int objId;
    int objVersion;
    String organizationUnitAbbr;
    String organizationUnitCode;
}
