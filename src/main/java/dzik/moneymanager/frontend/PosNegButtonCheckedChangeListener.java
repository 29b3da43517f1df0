/*
 * Colors a toggle button by its state, red accent when checked and plain accent when not, reading
 * both from MainActivity. These are the same two colors that setMoneyInTextView uses for negative
 * and positive amounts.
 */
package dzik.moneymanager.frontend;

import android.widget.CompoundButton;

import dzik.moneymanager.frontend.activity.MainActivity;

public class PosNegButtonCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            buttonView.setBackgroundColor(MainActivity.getColorAccentRed());
        } else {
            buttonView.setBackgroundColor(MainActivity.getColorAccent());
        }
    }
}
