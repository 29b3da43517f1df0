/*
 * Declares one back-press hook that returns a boolean to its caller.
 */
package dzik.moneymanager.frontend.fragment.main;

public interface OnBackPressed
{
    boolean onBackPressed();
}
