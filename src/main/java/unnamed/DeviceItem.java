package unnamed;

/**
 * Not finished yet: only what DisplayApplication's fields need; the issue that brings in its
 * screens gives it its members.
 */
public class DeviceItem {
}
