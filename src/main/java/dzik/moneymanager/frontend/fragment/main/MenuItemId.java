/*
 * Lets a fragment store and report an integer menu id.
 */
package dzik.moneymanager.frontend.fragment.main;

public interface MenuItemId
{
    public int getMenuId();
    public void setMenuId(int id);
}
