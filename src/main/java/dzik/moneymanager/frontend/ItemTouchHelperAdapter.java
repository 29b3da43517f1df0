/*
 * Declares a callback that moves a list item from one adapter position to another.
 */
package dzik.moneymanager.frontend;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);
}
