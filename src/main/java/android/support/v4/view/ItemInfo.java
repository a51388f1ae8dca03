/*
 * Holds per-item paging data in package-private fields, with no methods.
 */
package android.support.v4.view;

public class ItemInfo {
    Object object;
    float offset;
    int position;
    boolean scrolling;
    float widthFactor;

}
