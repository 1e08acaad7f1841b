/*
 * Holds Android resource id constants in nested holder classes, each with a private constructor so
 * it cannot be instantiated. Styleable pairs the CircleIndicator attribute array with index
 * constants for reading it.
 */
package unnamed;

public final class ResourceIds2 {

    public static final class Drawable2 {
        public static int ic_empty_photo = 2131231086;

        private Drawable2() {
        }
    }

    public static final class Id {
        public static int horizontal = 2131296753;
        public static int vertical = 2131297504;

        private Id() {
        }
    }

    public static final class Attr {
        public static int circle_indicator_gravity = 2130968779;
        public static int circle_indicator_height = 2130968780;
        public static int circle_indicator_margin = 2130968781;
        public static int circle_indicator_orientation = 2130968782;
        public static int circle_indicator_width = 2130968783;

        private Attr() {
        }
    }

    public static final class Styleable {
        public static int CircleIndicator_circle_indicator_gravity = 0;
        public static int CircleIndicator_circle_indicator_height = 1;
        public static int CircleIndicator_circle_indicator_margin = 2;
        public static int CircleIndicator_circle_indicator_orientation = 3;
        public static int CircleIndicator_circle_indicator_width = 4;

        /**
         * Entries follow the Attr ids in the same order as the index constants, so
         * CircleIndicator_circle_indicator_width (4) selects circle_indicator_width's id; the two
         * must change together.
         */
        public static int[] CircleIndicator = {2130968779, 2130968780, 2130968781, 2130968782, 2130968783};

        private Styleable() {
        }
    }
}
