package unnamed;

/**
 * The build's product variant, as the start-up defaults branch on it: the first to fourth
 * variants are the four products of DeviceTypes (QuickShare, QsFreedom, QsProjector,
 * ScreenShare).
 */
public class FlavorUtils {

    public static boolean isFirstVariant() {
        return DeviceTypes.isFirstDeviceType();
    }

    public static boolean isSecondVariant() {
        return DeviceTypes.isSecondDeviceType();
    }

    public static boolean isThirdVariant() {
        return DeviceTypes.isThirdDeviceType();
    }

    public static boolean isFourthVariant() {
        return DeviceTypes.isFourthDeviceType();
    }

    /**
     * Whether the privacy line of a dialog links to the privacy page; the full QuickShare edition
     * shows the line without a link.
     */
    public static boolean isPrivacyLinkEnabled() {
        return DeviceTypes.isSimpleEdition() || DeviceTypes.isSimpleLiteEdition();
    }
}
