/*
 * Keeps downloaded policy documents for offline use: each row holds the path of a local file,
 * keyed by user code, policy id and document kind. synchronizeAll asks the server for every stored
 * user's index. Only when that index changed does the chain continue, each stage started from the
 * callback of the one before: the policies, then each policy's document list, then the policy
 * detail, then the newest ZK and CERTIF files. Rows whose user, policy or document kind no longer
 * appears are deleted together with their files. A failed stage clears the user's saved index
 * through resetIndex, so the next synchronization runs the whole chain again.
 */
package cz.pelvoro.pillow.models.docs;

import android.content.Context;

import com.orm.SugarRecord;

import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParReducedPolicy;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParReducedPolicyList;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The queries in this class refer to the fields by their column names user_code, policy_id and
 * doc_def_id, so renaming a field means changing those query strings too.
 */
public class OfflineDoc extends SugarRecord {

    /**
     * docContent holds the path of the stored file, not its content. deleteOfflineDoc and
     * saveOfflineDoc both treat it as a path. docDefId is the document kind, which this class sets
     * only to ZK or CERTIF.
     */
    String docContent, policyId, userLogin, userCode, docDefId, userDescription;

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public void setDocDefId(String docDefId) {
        this.docDefId = docDefId;
    }

    public String getDocDefId() {
        return this.docDefId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getDocContent() {
        return docContent;
    }

    public String getUserLogin() {
        return userLogin;
    }

    /**
     * Removes the local file first and then the database row, so a row is never left pointing at a
     * file this method has already removed.
     */
    public void deleteOfflineDoc() {
        File file = new File(this.getDocContent());
        if (file.exists()) {
            file.delete();
        }
        delete();
    }

    // aktualizace dokumentů všech uživatelů a smazání dokumentů uživatelů, kteří již nejsou uloženi
    public static void synchronizeAll(Context context) {
        try {
            List<User> users = User.listAll(User.class);
            String query = "";
            List<String> args = new ArrayList<>();

            // Each user's index check is only enqueued here, so the deletion below runs before any
            // network answer arrives.
            for (User user : users) {
                getOfflineDocIndex(context, user);
                if (!query.isEmpty()) {
                    query += " AND ";
                }
                // For users with codes 5 and 7 the clause becomes "(user_code != ?) AND (user_code
                // != ?)" with args ["5","7"]. It matches rows that belong to neither user, meaning
                // rows of users no longer stored.
                query += "(user_code != ?)";
                args.add(String.valueOf(user.getCode()));
            }
            List<OfflineDoc> offlineDocs = OfflineDoc.find(OfflineDoc.class, query, args.toArray(new String[0]));
            for (OfflineDoc doc : offlineDocs)
                doc.deleteOfflineDoc();
        } catch (Exception e) {
        }
    }

    /**
     * Compares the first string of the server's list with the user's saved index. The new index is
     * saved before policies are fetched, and any later failure clears it again through resetIndex.
     * A failed call, an empty list or a null first item changes nothing.
     */
    public static void getOfflineDocIndex(Context context, User user) {
        Api.getService(context).getOfflineDocIndexUnauth("Bearer " + user.getToken()).enqueue(new Callback<GwtXmlStringList>() {
            @Override
            public void onResponse(Call<GwtXmlStringList> call, Response<GwtXmlStringList> response) {
                if (response.isSuccessful()) {
                    GwtXmlStringList gxsl = response.body();
                    if (gxsl != null && gxsl.items != null && !gxsl.items.isEmpty() && gxsl.items.get(0) != null) {
                        String index = gxsl.items.get(0);
                        if (!index.equals(user.getOfflineDocIndex())) {
                            user.setOfflineDocIndex(index);
                            user.save();
                            getPolicies(context, user);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlStringList> call, Throwable t) {

            }
        });
    }

    private static void getPolicies(Context context, User user) {

        ArrayList<String> productCodes = new ArrayList<>();
        productCodes.add("AP1");
        productCodes.add("AP2");
        productCodes.add("PM1");

        // Only policies of the product codes AP1, AP2 and PM1 are requested, and getFile chooses
        // the user description by these same codes.
        Api.getService(context).getPoliciesUnauth("Bearer " + user.getToken(), productCodes).enqueue(new Callback<GwtXmlParReducedPolicyList>() {
            @Override
            public void onResponse(Call<GwtXmlParReducedPolicyList> call, Response<GwtXmlParReducedPolicyList> response) {
                if (response.isSuccessful()) {
                    GwtXmlParReducedPolicyList policies = response.body();
                    String query = "";
                    List<String> args = new ArrayList<>();
                    // The user code goes in first because the final where clause starts with
                    // "(user_code == ?)"; the policy ids follow in the order the placeholders are
                    // added.
                    args.add(String.valueOf(user.getCode()));

                    if (policies != null && policies.getItems() != null) {
                        for (GwtXmlParReducedPolicy policy : policies.getItems()) {
                            // Policies in state Z get no document fetch and are left out of the
                            // keep list, so their stored rows are deleted below.
                            if (!"Z".equals(policy.getState())) {
                                getDocuments(context, user, policy);
                                if (!query.isEmpty()) {
                                    query += " AND ";
                                }
                                query += "(policy_id != ?)";
                                args.add(String.valueOf(policy.getPolicyId()));
                            }
                        }
                    }

                    if (!query.isEmpty()) {
                        // With user code 5 and kept policies 11 and 12, the clause is "(user_code
                        // == ?)  AND (policy_id != ?) AND (policy_id != ?)" with args
                        // ["5","11","12"]. If no policy is kept, every row of the user matches and
                        // is deleted.
                        query = " AND " + query;
                    }

                    List<OfflineDoc> offlineDocs = OfflineDoc.find(OfflineDoc.class, "(user_code == ?) " + query, args.toArray(new String[0]));
                    for (OfflineDoc offlineDoc : offlineDocs) {
                        offlineDoc.deleteOfflineDoc();
                    }
                } else {
                    resetIndex(user);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParReducedPolicyList> call, Throwable t) {
                resetIndex(user);
            }
        });
    }

    /**
     * Picks the newest CERTIF and the newest ZK document by createdMillis; on equal times the one
     * listed first stays. Other kinds are ignored. A kind missing from the server list has its
     * stored rows for this policy deleted. The policy detail is fetched only if at least one kind
     * was found. A null body returns without resetting the index.
     */
    private static void getDocuments(Context context, User user, GwtXmlParReducedPolicy policy) {
        Api.getService(context).getPolicyDocumentsUnauth("Bearer " + user.getToken(), policy.getObjId()).enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> dResponse) {
                if (dResponse.isSuccessful()) {
                    GwtXmlDocumentList documentList = dResponse.body();
                    if (documentList == null || documentList.getDocuments() == null) return;

                    GwtXmlDocument lastZK = null;
                    GwtXmlDocument lastCERTIF = null;

                    for (GwtXmlDocument document : documentList.getDocuments()) {
                        if ("CERTIF".equals(document.getDefId()) && (lastCERTIF == null || document.getCreatedMillis() > lastCERTIF.getCreatedMillis())) {
                            lastCERTIF = document;
                        } else if ("ZK".equals(document.getDefId()) && (lastZK == null || document.getCreatedMillis() > lastZK.getCreatedMillis())) {
                            lastZK = document;
                        }
                    }

                    //pokud není zk při načtení ze serveru, tak smazat uložené
                    if (lastZK == null) {
                        List<OfflineDoc> offlineDocs = find(OfflineDoc.class, "policy_id=? AND doc_def_id='ZK'", new String[]{policy.getPolicyId()});
                        for (OfflineDoc offlineDoc : offlineDocs) {
                            offlineDoc.deleteOfflineDoc();
                        }
                    }
                    //pokud není certif při načtení ze serveru, tak smazat uložené
                    if (lastCERTIF == null) {
                        List<OfflineDoc> offlineDocs = find(OfflineDoc.class, "policy_id=? AND doc_def_id='CERTIF'", new String[]{policy.getPolicyId()});
                        for (OfflineDoc offlineDoc : offlineDocs) {
                            offlineDoc.deleteOfflineDoc();
                        }
                    }

                    if (lastZK != null || lastCERTIF != null) {
                        getPolicy(context, user, policy, lastZK, lastCERTIF);
                    }
                } else {
                    resetIndex(user);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                resetIndex(user);
            }
        });
    }

    /**
     * Downloads the document file and replaces the stored records of the same policy and document
     * kind with one new record. The bytes are read before old records are deleted, so an
     * IOException while reading keeps the existing records.
     */
    private static void getFile(Context context, User user, GwtXmlParReducedPolicy reducedPolicy, GwtXmlParPolicy policy, GwtXmlDocument lastDoc) {
        // The second path argument is built from the full policy's objId, and the file is
        // requested by the document's objId.
        Api.getService(context).getFileUnauth("Bearer " + user.getToken(), "portal/myPolicies/" + policy.getObjId(), lastDoc.getObjId(), 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body == null) return;

                    try {
                        byte[] fileBytes = body.bytes();
                        // Old rows are deleted before the new file is written. If writing fails
                        // below, the policy has no stored document of this kind until the reset
                        // index makes the next synchronization download it again.
                        List<OfflineDoc> offlineDocs = OfflineDoc.find(OfflineDoc.class, "policy_id=? AND doc_def_id=?", new String[]{policy.getId(), lastDoc.getDefId()});
                        for (OfflineDoc offlineDoc : offlineDocs) {
                            offlineDoc.deleteOfflineDoc();
                        }
                        // The file is named after the document's objId and takes the type of the
                        // document's first file entry.
                        String fileName = lastDoc.objId.toString();
                        String fileType = lastDoc.getFiles().get(0).getFileType();

                        String filePath = FileUtils.bytesToFile(context, fileBytes, fileName, fileType);
                        if (filePath == null) {
                            resetIndex(user);
                            return;
                        }

                        // Product codes starting with AP store the policy's own user description.
                        // PM1 stores the name of the party with role VLAST_SML, or null when there
                        // is none.
                        if (reducedPolicy.getProductCode().startsWith("AP")) {
                            saveOfflineDoc(user.getCode(), user.getLogin(), filePath, policy.getId(), lastDoc.getDefId(), policy.getUserDescription());
                        } else if ("PM1".equals(reducedPolicy.getProductCode())) {
                            GwtXmlParParty vlastParty = policy.getPartyByRole("VLAST_SML");
                            if (vlastParty != null) {
                                saveOfflineDoc(user.getCode(), user.getLogin(), filePath, policy.getId(), lastDoc.getDefId(), vlastParty.getCompanyOrPersonName());
                            } else {
                                saveOfflineDoc(user.getCode(), user.getLogin(), filePath, policy.getId(), lastDoc.getDefId(), null);
                            }
                        }
                    } catch (IOException e) {
                        resetIndex(user);
                    }
                } else {
                    resetIndex(user);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                resetIndex(user);
            }
        });
    }

    private static void getPolicy(Context context, User user, GwtXmlParReducedPolicy reducedPolicy, GwtXmlDocument lastZK, GwtXmlDocument lastCERTIF) {
        Api.getService(context).getPolicyUnauth("Bearer " + user.getToken(), reducedPolicy.getPolicyId()).enqueue(new Callback<GwtXmlParPolicy>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicy> pCall, Response<GwtXmlParPolicy> pResponse) {
                if (pResponse.isSuccessful()) {
                    GwtXmlParPolicy policy = pResponse.body();
                    if (policy == null) return;
                    // Stored rows of the policy are deleted and no file is fetched unless the
                    // policy is valid or is an AP2 offer. For example, an invalid AP2 offer is
                    // kept, while an invalid AP1 offer or a non-offer invalid AP2 policy is
                    // removed.
                    if (!policy.isPolicyValid() && (!policy.isOffer() || !("AP2".equals(policy.getProductCode())))) {
                        List<OfflineDoc> offlineDocs = OfflineDoc.find(OfflineDoc.class, "policy_id=?", new String[]{policy.getId()});
                        for (OfflineDoc offlineDoc : offlineDocs) {
                            offlineDoc.deleteOfflineDoc();
                        }
                        return;
                    }

                    // The ZK and CERTIF downloads are enqueued independently. Each replaces only
                    // the rows of its own kind, so one failing does not remove the other.
                    if (lastZK != null) {
                        getFile(context, user, reducedPolicy, policy, lastZK);
                    }

                    if (lastCERTIF != null) {
                        getFile(context, user, reducedPolicy, policy, lastCERTIF);
                    }
                } else {
                    resetIndex(user);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicy> pCall, Throwable t) {
                resetIndex(user);
            }
        });
    }

    // Clears the saved index so the next synchronization reloads the documents. The stored user
    // is read again, so a user removed meanwhile is not saved back.
    private static void resetIndex(User user) {
        User stored = User.findById(User.class, user.getId());
        if (stored != null) {
            stored.setOfflineDocIndex(null);
            stored.save();
        }
    }

    /**
     * Creates and saves one new row. The callers delete the previous rows of the same policy and
     * kind before calling this.
     */
    private static void saveOfflineDoc(String userCode, String userLogin, String filePath, String policyId, String docDefId, String userDescription) {
        OfflineDoc offlineDoc = new OfflineDoc();
        offlineDoc.setDocContent(filePath);
        offlineDoc.setPolicyId(policyId);
        offlineDoc.setDocDefId(docDefId);
        offlineDoc.setUserLogin(userLogin);
        offlineDoc.setUserCode(userCode);
        offlineDoc.setUserDescription(userDescription);
        offlineDoc.save();
    }
}
