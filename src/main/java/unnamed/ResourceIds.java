/*
 * Holds one integer ID constant in a nested class that cannot be instantiated.
 */
package unnamed;

public final class ResourceIds {
    public static final class Id {
        private Id() {

        }
        public static int view_tree_saved_state_registry_owner = 2131297515;
    }
}
