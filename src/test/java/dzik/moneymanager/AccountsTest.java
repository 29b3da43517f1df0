package dzik.moneymanager;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.fragment.main.AddAccountFragment;
import dzik.moneymanager.frontend.fragment.main.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends AppTest {

    @Test
    public void listShowsTheAccountsInListOrderWithTheirBalances() {
        start();
        assertTrue(shown() instanceof MainFragment);
        assertEquals(Arrays.asList("No accounts yet"), texts(R.id.no_account_info));
        controller.pause().stop().destroy();

        IndexableString eur = currency("EUR");
        account("Savings", eur, "100", 2);
        account("Wallet", eur, "-5.5", 1);
        start();
        assertEquals("Money Manager", title());
        assertEquals(Arrays.asList("Wallet", "Savings"), texts(R.id.account_name));
        assertEquals(Arrays.asList("-5.50 EUR", "100.00 EUR"), texts(R.id.account_money));
        List<View> money = views(activity.getWindow().getDecorView(), R.id.account_money, new java.util.ArrayList<View>());
        assertEquals(MainActivity.getColorAccentRed(), ((TextView) money.get(0)).getCurrentTextColor());
        assertEquals(MainActivity.getColorAccent(), ((TextView) money.get(1)).getCurrentTextColor());
        assertTrue(texts(R.id.no_account_info).isEmpty());
        back();
        assertTrue("Back on the list leaves the app", activity.isFinishing());
    }

    @Test
    public void addsAccountsAndChecksTheCurrency() {
        currency("EUR");
        start();
        click(R.id.fab);
        assertEquals("Add account", title());
        type(R.id.add_account_name, "Wallet");
        click(R.id.button_ok);
        assertEquals("Choose a currency", ((EditText) activity.findViewById(R.id.add_account_currency)).getError());
        assertTrue(storedAccounts().isEmpty());

        back();
        assertTrue("asks before leaving typed fields", ShadowDialog.getLatestDialog().isShowing());
        answerDialog(false);
        assertTrue(shown() instanceof AddAccountFragment);
        focus(R.id.add_account_currency);
        item(list(R.id.values_list_recycler_view), 0).performClick();
        settle();
        assertEquals("Wallet", text(R.id.add_account_name));
        assertEquals("EUR", text(R.id.add_account_currency));
        type(R.id.add_account_money, "12.5");
        click(R.id.button_positive_negative);
        click(R.id.button_ok);
        assertEquals("Created account Wallet", ShadowToast.getTextOfLatestToast());

        click(R.id.fab);
        type(R.id.add_account_name, "Bank");
        focus(R.id.add_account_currency);
        item(list(R.id.values_list_recycler_view), 0).performClick();
        settle();
        type(R.id.add_account_money, "300");
        click(R.id.button_ok);
        assertTrue(shown() instanceof MainFragment);
        assertEquals(Arrays.asList("Wallet", "Bank"), texts(R.id.account_name));
        assertEquals(Arrays.asList("-12.50 EUR", "300.00 EUR"), texts(R.id.account_money));
        List<Account> stored = storedAccounts();
        assertEquals("Bank", stored.get(1).getName());
        assertEquals("-12.50", stored.get(0).getStartingMoney().toString());
        assertEquals(2, stored.get(1).getListOrder());

        click(R.id.fab);
        type(R.id.add_account_name, "Typed");
        back();
        answerDialog(true);
        assertTrue(shown() instanceof MainFragment);
        assertEquals(2, storedAccounts().size());
    }

    @Test
    public void managesCurrencies() {
        IndexableString eur = currency("EUR");
        currency("PLN");
        account("Wallet", eur, "0", 1);
        start();
        click(R.id.fab);
        focus(R.id.add_account_currency);
        assertEquals(Arrays.asList("EUR", "PLN"), texts(R.id.string_name));

        addValue("USD");
        assertEquals("Added USD", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("EUR", "PLN", "USD"), texts(R.id.string_name));

        renameValue(2, "Dollar");
        assertEquals(Arrays.asList("EUR", "PLN", "Dollar"), texts(R.id.string_name));
        assertEquals("Dollar", db().loadCurrencies().get(2).getString());

        menu(R.id.values_delete);
        deleteValue("EUR");
        assertEquals("Can't delete EUR because it is in use", snackbarText());
        assertEquals(3, db().loadCurrencies().size());

        deleteValue("PLN");
        assertEquals(Arrays.asList("EUR", "Dollar"), texts(R.id.string_name));
        assertEquals(2, db().loadCurrencies().size());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
        assertEquals(Arrays.asList("EUR", "Dollar", "PLN"), texts(R.id.string_name));
        assertEquals("PLN", db().loadCurrencies().get(2).getString());

        item(list(R.id.values_list_recycler_view), 1).performClick();
        settle();
        assertTrue(shown() instanceof AddAccountFragment);
        assertEquals("Dollar", text(R.id.add_account_currency));
        assertNull(((EditText) activity.findViewById(R.id.add_account_currency)).getError());

        // the system recreates the app on the list: it comes back to the form
        focus(R.id.add_account_currency);
        controller.recreate();
        activity = controller.get();
        settle();
        assertTrue(shown() instanceof AddAccountFragment);
    }

    private String snackbarText() {
        return text(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void editsAnAccount() {
        IndexableString eur = currency("EUR");
        currency("PLN");
        Account wallet = account("Wallet", eur, "100", 1);
        transaction(wallet, eur, eur, "50.00", "2026-03-01");
        start();
        openAccount();
        menu(R.id.menu_edit_account);
        assertEquals("Edit account", title());
        assertEquals("Wallet", text(R.id.add_account_name));
        assertEquals("EUR", text(R.id.add_account_currency));
        assertEquals("100", text(R.id.add_account_money));
        type(R.id.add_account_name, "Main");
        focus(R.id.add_account_currency);
        row(R.id.string_name, 1).performClick();
        settle();
        type(R.id.add_account_money, "200");
        click(R.id.button_positive_negative);
        click(R.id.button_ok);
        assertEquals("Saved account Main", ShadowToast.getTextOfLatestToast());
        assertEquals("Main", title());
        assertEquals("-150.00 PLN", text(R.id.fragment_account_summary));
        assertEquals("-200.00 PLN", text(R.id.fragment_account_starting_money));
        Account stored = storedAccounts().get(0);
        assertEquals("Main", stored.getName());
        assertEquals("PLN", stored.getCurrency().getString());
        assertEquals("-200.00", stored.getStartingMoney().toString());
        assertEquals("the transactions' totals stay", "50.00", stored.getIncomes().toString());
        back();
        assertEquals(Arrays.asList("-150.00 PLN"), texts(R.id.account_money));
    }

    @Test
    public void deletesAccountsFromTheirScreenAndFromTheList() throws Exception {
        IndexableString eur = currency("EUR");
        Account wallet = account("Wallet", eur, "1", 1);
        account("Bank", eur, "2", 2);
        account("Cash", eur, "3", 3);
        transaction(wallet, eur, eur, "-1.00", "2026-03-01");
        db().insertImage(new dzik.moneymanager.backend.Image(dzik.moneymanager.backend.Functions.formatString("2026-03-01"), "/x.png"), wallet.getId());
        start();
        openAccount();
        menu(R.id.menu_delete_account);
        answerDialog(true);
        assertTrue(shown() instanceof MainFragment);
        assertEquals("Deleted account Wallet", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Bank", "Cash"), texts(R.id.account_name));
        assertTrue(db().loadYears(wallet.getId(), activity.getCategories(), activity.getSubjects(), 0, 10).isEmpty());
        assertTrue(db().loadImages(wallet.getId()).isEmpty());

        menu(R.id.main_delete);
        row(R.id.account_name, 0).findViewById(R.id.delete_account_button).performClick();
        settle();
        answerDialog(true);
        assertEquals(Arrays.asList("Cash"), texts(R.id.account_name));
        List<Account> stored = storedAccounts();
        assertEquals(1, stored.size());
        assertEquals("Cash", stored.get(0).getName());
        assertEquals(1, stored.get(0).getListOrder());
    }
}
