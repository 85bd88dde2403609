/*
 * Checked exception for when the policy cache has not finished loading.
 */
package cz.pelvoro.pillow.components.policycachelist;

public class NotInitializedException extends Exception {
    NotInitializedException() {
        super("PolicyCacheList is not initialized");
    }
}
