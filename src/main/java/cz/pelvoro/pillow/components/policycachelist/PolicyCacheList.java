/*
 * Keeps one shared, process-wide cache of the user's policies, loaded asynchronously from the web
 * service. init fetches the reduced policy list, keeps entries in certain states and marks each
 * one pending with READ_FROM_WS_STARTED before requesting its detail. isInitialized stays false
 * while any entry is pending, and lookups throw NotInitializedException until then. When the last
 * pending detail settles, or when the list call ends with nothing pending, listeners get
 * onPoliciesInitFinished. Every entry state change is also forwarded through onPoliciesChange.
 */
package cz.pelvoro.pillow.components.policycachelist;

import android.content.Context;

import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParReducedPolicy;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParReducedPolicyList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PolicyCacheList {
    /**
     * Null until the first successful list response, and replaced by a fresh list on each
     * successful init.
     */
    private List<PolicyCacheEntry> entries = null;
    private List<PolicyCacheListener> listeners = new ArrayList<>();
    /**
     * Start time of the current load, used to store how long the web service load took.
     */
    private long initTime;
    /**
     * Created lazily on the first getInstance call.
     */
    private static PolicyCacheList instance;

    public static PolicyCacheList getInstance() {
        if (instance == null) {
            instance = new PolicyCacheList();
        }
        return instance;
    }

    private PolicyCacheList() {
    }

    /**
     * Listeners learn of each removal before the list is emptied. The list stays non-null
     * afterwards, so isInitialized then reports true for an empty cache.
     */
    public void clearAll() {
        if (entries != null) {
            for (PolicyCacheEntry pce : entries) {
                pce.setLastEvent(PolicyCacheEntry.LastEvent.INVALIDATED, listeners);
            }
            entries.clear();
        }
    }

    /**
     * Notifies listeners before removing the entry from the list.
     */
    public void clear(PolicyCacheEntry entry) {
        if (entry != null) {
            entry.setLastEvent(PolicyCacheEntry.LastEvent.INVALIDATED, listeners);
            entries.remove(entry);
        }
    }

    public void init(final Context context) {
        // initTime is assigned inside the loop, so it is refreshed only when at least one listener
        // is registered.
        for (PolicyCacheListener l : new ArrayList<>(listeners)) {
            initTime = System.currentTimeMillis();
            l.onPoliciesInitStarted();
        }
        // Product lines requested from the service, with up to 1000 policies per call.
        List<String> lobs = new ArrayList<>();
        lobs.add("AP1");
        lobs.add("AP2");
        lobs.add("RP1");
        lobs.add("PM1");
        Api.getService(context).getPolicies(Prefs.getRestUid(context), 1000, lobs).enqueue(new Callback<GwtXmlParReducedPolicyList>() {
            @Override
            public void onResponse(Call<GwtXmlParReducedPolicyList> call, Response<GwtXmlParReducedPolicyList> response) {
                if (response.isSuccessful()) {
                    List<GwtXmlParReducedPolicy> items = response.body().getItems();
                    if (items == null)
                        items = new ArrayList<>();
                    // The old entry list is dropped without INVALIDATED events; only policies from
                    // this response remain.
                    entries = new ArrayList<>();
                    for (GwtXmlParReducedPolicy pol : items) {
                        // Keeps states R, P, A, D and any state starting with "S"; other policies
                        // are left out of the cache.
                        if (pol.getState().equals("R") || pol.getState().equals("P") || pol.getState().equals("A") || pol.getState().startsWith("S") || pol.getState().equals("D")) {
                            PolicyCacheEntry entry = new PolicyCacheEntry();
                            entry.setBasics(pol);
                            // The entry is added before being marked pending, so isInitialized
                            // sees it as unfinished until its detail call settles.
                            entries.add(entry);
                            entry.setLastEvent(PolicyCacheEntry.LastEvent.READ_FROM_WS_STARTED, listeners);
                            readDetail(context, entry);
                        }
                    }
                    // With nothing kept, no detail callback will ever finish the load, so the
                    // finish is signalled here.
                    if (entries.isEmpty()) {
                        for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                            l.onPoliciesInitFinished();
                            Prefs.setPolicyCacheWSDuration(context, System.currentTimeMillis() - initTime);
                        }
                    }
                } else {
                    // On an HTTP error, entries keep their previous value, which is null on a
                    // first load, so lookups still throw.
                    for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                        l.onPoliciesInitFinished();
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParReducedPolicyList> call, Throwable t) {
                for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                    l.onPoliciesInitFinished();
                }
            }
        });
    }

    /**
     * Whichever callback runs, it moves the entry off READ_FROM_WS_STARTED, and it sends the
     * finish only for the last pending entry. For example, with three entries whose details return
     * in any order, the first two see another entry still pending, and only the third finds
     * isInitialized true.
     */
    private void readDetail(final Context context, final PolicyCacheEntry entry) {
        Api.getService(context).getPolicy(Prefs.getRestUid(context), entry.getId()).enqueue(new Callback<GwtXmlParPolicy>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicy> call, Response<GwtXmlParPolicy> response) {
                if (response.isSuccessful()) {
                    GwtXmlParPolicy detailPolicy = response.body();
                    // On an unsuccessful response the entry keeps its basics and no detail.
                    entry.setDetail(detailPolicy);
                }
                // The previous event is read before it is overwritten, so only entries that were
                // pending can trigger the finish.
                PolicyCacheEntry.LastEvent le = entry.getLastEvent();
                entry.setLastEvent(PolicyCacheEntry.LastEvent.DETAIL_UPDATED, listeners);
                if (le == PolicyCacheEntry.LastEvent.READ_FROM_WS_STARTED && isInitialized()) {
                    for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                        l.onPoliciesInitFinished();
                        Prefs.setPolicyCacheWSDuration(context, System.currentTimeMillis() - initTime);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicy> call, Throwable t) {
                // Moving off READ_FROM_WS_STARTED still unblocks isInitialized, and this path
                // also sends init-finished when it settles the last pending entry.
                PolicyCacheEntry.LastEvent le = entry.getLastEvent();
                entry.setLastEvent(PolicyCacheEntry.LastEvent.DETAIL_STARTED, listeners);
                if (le == PolicyCacheEntry.LastEvent.READ_FROM_WS_STARTED && isInitialized()) {
                    for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                        l.onPoliciesInitFinished();
                    }
                }
            }
        });
    }

    /**
     * Linear search by policy id that returns the first match, or null if none matches.
     */
    public PolicyCacheEntry get(String key) throws NotInitializedException {
        if (!isInitialized()) {
            throw new NotInitializedException();
        }
        PolicyCacheEntry pce = null;
        for (PolicyCacheEntry entry : entries) {
            if (entry.getId().equals(key)) {
                pce = entry;
                break;
            }
        }
        return pce;
    }

    /**
     * Same as the id lookup, but matches on objId.
     */
    public PolicyCacheEntry get(int objId) throws NotInitializedException {
        if (!isInitialized()) {
            throw new NotInitializedException();
        }
        PolicyCacheEntry pce = null;
        for (PolicyCacheEntry entry : entries) {
            if (entry.getObjId() == objId) {
                pce = entry;
                break;
            }
        }
        return pce;
    }


    /**
     * Returns the internal list itself, so callers see later changes and can modify the cache
     * directly.
     */
    public List<PolicyCacheEntry> keys() throws NotInitializedException {
        if (!isInitialized()) {
            throw new NotInitializedException();
        }
        return entries;
    }

    /**
     * Reloads the full policy list but updates only the given entry. setBasics clears its detail
     * and marks it pending, and readDetail then fetches the detail and sends the finish. If no
     * policy id matches, the entry is left unchanged and the finish is sent at once.
     */
    public void updateFromServer(final Context context, final PolicyCacheEntry entry) throws NotInitializedException {
        if (!isInitialized()) {
            throw new NotInitializedException();
        }
        for (PolicyCacheListener l : new ArrayList<>(listeners)) {
            l.onPoliciesInitStarted();
        }
        List<String> lobs = new ArrayList<>();
        lobs.add("AP1");
        lobs.add("AP2");
        lobs.add("RP1");
        lobs.add("PM1");
        Api.getService(context).getPolicies(Prefs.getRestUid(context), 1000, lobs).enqueue(new Callback<GwtXmlParReducedPolicyList>() {
            @Override
            public void onResponse(Call<GwtXmlParReducedPolicyList> call, Response<GwtXmlParReducedPolicyList> response) {
                if (response.isSuccessful()) {
                    GwtXmlParReducedPolicyList list = response.body();
                    if (list != null && list.getItems() != null) {
                        for (GwtXmlParReducedPolicy pol : list.getItems()) {
                            // The entry's id must be non-null.
                            if (entry.getId().equals(pol.getPolicyId())) {
                                entry.setBasics(pol);
                                entry.setLastEvent(PolicyCacheEntry.LastEvent.READ_FROM_WS_STARTED, listeners);
                                readDetail(context, entry);
                                // The finish for this path comes from readDetail once the entry's
                                // detail arrives.
                                return;
                            }
                        }
                        for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                            l.onPoliciesInitFinished();
                        }
                    } else {
                        for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                            l.onPoliciesInitFinished();
                        }
                    }
                } else {
                    for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                        l.onPoliciesInitFinished();
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParReducedPolicyList> call, Throwable t) {
                for (PolicyCacheListener l : new ArrayList<>(listeners)) {
                    l.onPoliciesInitFinished();
                }
            }
        });
    }


    /**
     * The same listener can be added more than once and is then notified once per registration.
     */
    public void addListener(PolicyCacheListener l) {
        listeners.add(l);
    }

    public void removeListener(PolicyCacheListener l) {
        if (l != null)
            listeners.remove(l);
    }

    public void removeAllListeners() {
        // Swaps in a new list; a copy already being iterated keeps notifying the old listeners.
        listeners = new ArrayList<>();
    }

    /**
     * True once a list has loaded and no entry is waiting for its detail; an empty list counts as
     * initialized.
     */
    public boolean isInitialized() {
        if (entries == null) {
            return false;
        }
        for (PolicyCacheEntry entry : entries) {
            if (entry.getLastEvent() == PolicyCacheEntry.LastEvent.READ_FROM_WS_STARTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs a full reload, replacing every entry.
     */
    public void refresh(Context context) {
        init(context);
    }

    /**
     * Callbacks run on whatever thread the enqueued retrofit calls deliver to;
     * onPoliciesInitStarted and onPoliciesInitFinished bracket each init or updateFromServer run.
     */
    public interface PolicyCacheListener {
        void onPoliciesChange(PolicyCacheEntry entry);

        void onPoliciesInitStarted();

        void onPoliciesInitFinished();
    }


}
