/*
 * Lets a screen store and report its text title through getter and setter.
 */
package dzik.moneymanager.frontend.fragment.main;

public interface Title
{
    public String getTitle();
    public void setTitle(String title);
}
