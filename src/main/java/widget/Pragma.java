/*
 * Holds one public compile-time boolean constant, which is set to true.
 */
package widget;

public class Pragma {

    public static final boolean ENABLE_VERBOSE = true;
}
