/*
 * Contract for fragments that put extra views into a toolbar and react to them.
 */
package dzik.moneymanager.frontend.fragment.main;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public interface ExtendableToolbar {
    public ArrayList<View> getExtendableToolbarViews(Activity activity);

    public void doActionWithExtendableToolbar();
}
