package unnamed;

/**
 * Product variants the code branches on. This build is the plain QuickShare product, which is
 * none of the four customer variants.
 */
public class FlavorUtils {

    public static boolean isFirstVariant() {
        return false;
    }

    public static boolean isSecondVariant() {
        return false;
    }

    public static boolean isThirdVariant() {
        return false;
    }

    public static boolean isFourthVariant() {
        return false;
    }
}
