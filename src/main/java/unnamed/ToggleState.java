package unnamed;

/**
 * Tri-state toggle: on, off or indeterminate.
 */
public enum ToggleState {
    /**
     * Declaration order sets the ordinals: On 0, Off 1, Indeterminate 2.
     */
    On,
    Off,
    Indeterminate;
}
