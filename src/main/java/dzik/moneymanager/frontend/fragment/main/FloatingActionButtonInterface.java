/*
 * Contract for fragments that supply a floating button's icon and press handling.
 */
package dzik.moneymanager.frontend.fragment.main;

public interface FloatingActionButtonInterface {
    public void onFABPress();

    public int getFABIconId();
}
