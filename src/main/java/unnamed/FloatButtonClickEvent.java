package unnamed;

/**
 * Posted on the EventBus when the floating button of FloatingButtonService is tapped.
 */
public class FloatButtonClickEvent {
}
