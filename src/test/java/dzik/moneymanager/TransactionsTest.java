/*
 * Covers the account screen's transaction features under Robolectric. The tests cover paging
 * through day cards, adding and editing through the form and its date picker, managing categories
 * and subjects, and multi-select deletion with undo. seed() creates a EUR wallet starting at 100,
 * a Food category and a Shop subject, and keeps them in fields that the tests pass to
 * transaction(). Checks read both the screen text and what the database reloads. They include a
 * rotation and a full recreation while the date picker is open.
 */
package dzik.moneymanager;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Functions;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.backend.TransactionGroup;
import dzik.moneymanager.backend.Year;
import dzik.moneymanager.frontend.fragment.main.AccountFragment;
import dzik.moneymanager.frontend.fragment.main.AddTransactionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TransactionsTest extends AppTest {
    private IndexableString mEur;
    private IndexableString mFood;
    private IndexableString mShop;

    /**
     * Must run before start() so the activity loads this data; it also sets the three fields the
     * tests reuse.
     */
    private Account seed() {
        mEur = currency("EUR");
        mFood = new IndexableString(db().insertCategory("Food"), "Food");
        mShop = new IndexableString(db().insertSubject("Shop"), "Shop");
        return account("Wallet", mEur, "100", 1);
    }

    /**
     * Focusing a category or subject field opens its list screen, and the row whose text equals
     * value is tapped. The value must be in the list, because indexOf gives -1 otherwise.
     */
    private void pick(int field, String value) {
        focus(field);
        row(R.id.string_name, texts(R.id.string_name).indexOf(value)).performClick();
        settle();
    }

    /** Taps the date field and sets the day in its picker: only the picker opens, the form stays. */
    private void pickDate(int year, int month, int day) {
        focus(R.id.add_transaction_date);
        assertTrue(shown() instanceof AddTransactionFragment);
        answerPicker(year, month, day);
    }

    /**
     * Reads the latest dialog, so it finds a picker shown again after rotation or recreation.
     * month is zero-based as in DatePickerDialog: (2026, 0, 15) sets 15 January.
     */
    private void answerPicker(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void accountShowsItsDaysNewestFirstEightAPage() {
        Account wallet = seed();
        // Seven January days and three December days hold one -1 expense each, and 7 January also
        // gets +50.
        for (int day = 1; day <= 7; day++) transaction(wallet, mFood, mShop, "-1", "2026-01-0" + day);
        for (int day = 29; day <= 31; day++) transaction(wallet, mFood, mShop, "-1", "2025-12-" + day);
        transaction(wallet, mFood, mShop, "50", "2026-01-07");
        start();
        openAccount();
        assertTrue(shown() instanceof AccountFragment);
        assertEquals("Wallet", title());
        // Summary: 100 + 50 - 10 = 140. The income of 150 counts the starting 100 plus 50, and the
        // expense is the ten -1 entries.
        assertEquals("140.00 EUR", text(R.id.fragment_account_summary));
        assertEquals("150.00 EUR", text(R.id.fragment_account_income));
        assertEquals("-10.00 EUR", text(R.id.fragment_account_expense));
        assertEquals(Arrays.asList("2026", "2025"), texts(R.id.year_name));
        // A page holds eight days, newest first, so 30 and 29 December are left for the next page.
        assertEquals(Arrays.asList("7 January", "6 January", "5 January", "4 January", "3 January", "2 January",
                "1 January", "31 December"), texts(R.id.transaction_group_card_date));
        // The 7 January card nets -1 + 50 = 49.
        assertEquals("49.00 EUR", texts(R.id.transaction_group_card_money).get(0));
        View card = row(R.id.transaction_group_card_date, 0);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        // The card plus its side margins spans the full width of the list.
        assertEquals(list(R.id.fragment_account_recycler_view).getWidth(), margins.leftMargin + card.getWidth() + margins.rightMargin);
        // Neither the starting money nor a link back appears on the first page.
        assertTrue(texts(R.id.fragment_account_starting_money).isEmpty());
        assertTrue(texts(R.id.fragment_account_load_previous).isEmpty());

        // The last page shows the two remaining days and the starting 100, and offers no further
        // page.
        click(R.id.fragment_account_load_next);
        assertEquals(Arrays.asList("30 December", "29 December"), texts(R.id.transaction_group_card_date));
        assertEquals(Arrays.asList("100.00 EUR"), texts(R.id.fragment_account_starting_money));
        assertTrue(texts(R.id.fragment_account_load_next).isEmpty());

        // Going back restores the eight-day first page.
        click(R.id.fragment_account_load_previous);
        assertEquals(8, texts(R.id.transaction_group_card_date).size());
        assertEquals("7 January", texts(R.id.transaction_group_card_date).get(0));
        assertTrue(texts(R.id.fragment_account_load_previous).isEmpty());
    }

    @Test
    public void addsTransactionsToTheAccount() {
        seed();
        start();
        openAccount();
        assertEquals(Arrays.asList("No transactions yet"), texts(R.id.no_transaction_info));
        click(R.id.fab);
        assertEquals("Add transaction", title());
        // Saving an empty form marks both required fields with an error.
        click(R.id.button_ok);
        assertEquals("Choose a category", ((EditText) activity.findViewById(R.id.add_transaction_category)).getError());
        assertEquals("Choose a subject", ((EditText) activity.findViewById(R.id.add_transaction_subject)).getError());

        pick(R.id.add_transaction_category, "Food");
        pick(R.id.add_transaction_subject, "Shop");
        type(R.id.add_transaction_notes, "bread");
        type(R.id.add_account_money, "20");
        // The toggle marks the amount as an expense, so 20 is stored as -20.
        click(R.id.button_positive_negative);
        // the device turns while the picker is open: the picker and the form stay
        focus(R.id.add_transaction_date);
        // The orientation changes while the picker is open; answerPicker then finds the picker
        // that was shown again.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        answerPicker(2026, 0, 15);
        assertEquals("2026-01-15", text(R.id.add_transaction_date));
        click(R.id.button_ok);
        assertTrue(shown() instanceof AccountFragment);
        assertEquals("Transaction added", ShadowToast.getTextOfLatestToast());

        click(R.id.fab);
        pick(R.id.add_transaction_category, "Food");
        pick(R.id.add_transaction_subject, "Shop");
        // The amount is rounded to two decimals, 30.555 to 30.56. Summary: 100 - 20 + 30.56 =
        // 110.56, and income is 100 + 30.56 = 130.56.
        type(R.id.add_account_money, "30.555");
        click(R.id.button_ok);
        assertEquals("110.56 EUR", text(R.id.fragment_account_summary));
        assertEquals("130.56 EUR", text(R.id.fragment_account_income));
        assertEquals("-20.00 EUR", text(R.id.fragment_account_expense));
        assertEquals(Arrays.asList("30.56 EUR", "-20.00 EUR"), texts(R.id.transaction_money));
        assertEquals(Arrays.asList("bread"), texts(R.id.transaction_notes));
        assertEquals("15 January", texts(R.id.transaction_group_card_date).get(1));
        Account stored = storedAccounts().get(0);
        assertEquals("30.56", stored.getIncomes().toString());
        assertEquals("-20.00", stored.getExpenses().toString());
        // the second transaction is dated today, so the oldest day of the last year holds the first one
        java.util.List<Year> years = db().loadYears(stored.getId(), activity.getCategories(), activity.getSubjects(), 0, 10);
        java.util.List<TransactionGroup> days = years.get(years.size() - 1).getTransactionGroups();
        // Within that year, the last day holds the 15 January transaction as its first entry.
        Transaction bread = days.get(days.size() - 1).getTransactions().get(0);
        assertEquals("Food", bread.getCategory().getString());
        assertEquals("Shop", bread.getSubject().getString());
        assertEquals("bread", bread.getNotes());
        assertEquals("2026-01-15", Functions.formatDate(bread.getDate()));

        // the system recreates the app while the picker is open: the new picker writes into the new form
        click(R.id.fab);
        focus(R.id.add_transaction_date);
        // recreate builds a new activity instance, so the activity field is reassigned; otherwise
        // later lookups would hit the destroyed one.
        controller.recreate();
        activity = controller.get();
        settle();
        // Month 1 is February, and the new form shows 2026-02-03.
        answerPicker(2026, 1, 3);
        assertEquals("2026-02-03", text(R.id.add_transaction_date));
    }

    @Test
    public void editsATransactionFromAClickAndFromTheMenu() {
        Account wallet = seed();
        transaction(wallet, mFood, mShop, "-10", "2026-03-02");
        transaction(wallet, mFood, mShop, "-4", "2026-03-01");
        start();
        openAccount();
        // Newest first, row 0 is 2 March with -10. The form shows its amount as 10, with the
        // toggle checked for an expense.
        row(R.id.transaction_money, 0).performClick();
        settle();
        assertEquals("Edit transaction", title());
        assertEquals("Food", text(R.id.add_transaction_category));
        assertEquals("Shop", text(R.id.add_transaction_subject));
        assertEquals("10", text(R.id.add_account_money));
        assertTrue(((ToggleButton) activity.findViewById(R.id.button_positive_negative)).isChecked());
        assertEquals("2026-03-02", text(R.id.add_transaction_date));
        type(R.id.add_account_money, "25");
        // Toggling again makes it +25, and the date moves to 27 February. Summary: 100 + 25 - 4 =
        // 121, with 1 March now listed before 27 February.
        click(R.id.button_positive_negative);
        pickDate(2026, 1, 27);
        click(R.id.button_ok);
        assertTrue(shown() instanceof AccountFragment);
        assertEquals("Transaction saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1 March", "27 February"), texts(R.id.transaction_group_card_date));
        assertEquals("121.00 EUR", text(R.id.fragment_account_summary));
        assertEquals("2026-02-27", Functions.formatDate(db().loadYears(wallet.getId(), activity.getCategories(),
                activity.getSubjects(), 0, 10).get(0).getTransactionGroups().get(1).getDate()));

        // Row 0 is now the 1 March expense of 4, edited through the selection menu instead of a
        // tap.
        row(R.id.transaction_money, 0).performLongClick();
        settle();
        assertTrue(menuShown(R.id.menu_edit_transaction));
        menu(R.id.menu_edit_transaction);
        assertEquals("4", text(R.id.add_account_money));
        type(R.id.add_account_money, "6");
        click(R.id.button_ok);
        // Summary: 100 + 25 - 6 = 119.
        assertEquals("119.00 EUR", text(R.id.fragment_account_summary));
        Account stored = storedAccounts().get(0);
        assertEquals("25.00", stored.getIncomes().toString());
        assertEquals("-6.00", stored.getExpenses().toString());
    }

    @Test
    public void managesCategoriesAndSubjects() {
        Account wallet = seed();
        transaction(wallet, mFood, mShop, "-1", "2026-03-01");
        start();
        openAccount();
        click(R.id.fab);
        focus(R.id.add_transaction_category);
        assertEquals("Categories", title());
        // Value rows stretch to the full width of the list.
        assertEquals(list(R.id.values_list_recycler_view).getWidth(), row(R.id.string_name, 0).getWidth());
        addValue("Fuel");
        addValue("Rent");
        // Position 2 in Food, Fuel, Rent is Rent, which becomes Home.
        renameValue(2, "Home");
        menu(R.id.values_delete);
        // The seeded transaction uses Food, so deleting it is refused with a snackbar and the row
        // stays.
        deleteValue("Food");
        assertEquals("Can't delete Food because it is in use", text(android.support.design.R.id.snackbar_text));
        deleteValue("Fuel");
        assertEquals(Arrays.asList("Food", "Home"), texts(R.id.string_name));
        assertEquals(Arrays.asList("Food", "Home"), names(db().loadCategories()));
        // Tapping a row returns to the form with that value filled in.
        row(R.id.string_name, 1).performClick();
        settle();
        assertEquals("Home", text(R.id.add_transaction_category));

        focus(R.id.add_transaction_subject);
        assertEquals("Subjects", title());
        addValue("Bank");
        // Position 1 in Shop, Bank is Bank, which becomes Landlord.
        renameValue(1, "Landlord");
        menu(R.id.values_delete);
        deleteValue("Shop");
        assertEquals("Can't delete Shop because it is in use", text(android.support.design.R.id.snackbar_text));
        assertEquals(Arrays.asList("Shop", "Landlord"), names(db().loadSubjects()));
        row(R.id.string_name, 1).performClick();
        settle();
        assertEquals("Landlord", text(R.id.add_transaction_subject));
        assertEquals("Home", text(R.id.add_transaction_category));
        type(R.id.add_account_money, "500");
        click(R.id.button_ok);
        // The new transaction is listed before the seeded one, with the renamed values.
        assertEquals(Arrays.asList("Home", "Food"), texts(R.id.transaction_category));
        assertEquals(Arrays.asList("Landlord", "Shop"), texts(R.id.transaction_payee));
    }

    private java.util.List<String> names(java.util.List<IndexableString> strings) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (IndexableString string : strings) names.add(string.getString());
        return names;
    }

    @Test
    public void selectsAndDeletesTransactionsWithUndo() {
        Account wallet = seed();
        transaction(wallet, mFood, mShop, "-1.00", "2026-03-03");
        transaction(wallet, mFood, mShop, "-2.00", "2026-03-02");
        transaction(wallet, mFood, mShop, "-4.00", "2026-03-01");
        start();
        openAccount();
        // With nothing selected, the delete action is hidden.
        assertTrue(!menuShown(R.id.menu_delete_transaction));
        row(R.id.transaction_money, 0).performLongClick();
        settle();
        assertTrue(menuShown(R.id.menu_delete_transaction) && menuShown(R.id.menu_edit_transaction));
        assertTrue(!menuShown(R.id.menu_delete_account));
        // The first tap selects all and flips the title; the second clears the selection, which
        // brings back the account menu.
        menu(R.id.menu_select_all_transactions);
        assertEquals("Deselect all", menuTitle(R.id.menu_select_all_transactions));
        menu(R.id.menu_select_all_transactions);
        assertTrue(!menuShown(R.id.menu_delete_transaction) && menuShown(R.id.menu_delete_account));

        // Each long press adds a row to the selection. With two rows selected the title turns
        // plural and edit is hidden.
        row(R.id.transaction_money, 0).performLongClick();
        row(R.id.transaction_money, 1).performLongClick();
        settle();
        assertEquals("Delete transactions", menuTitle(R.id.menu_delete_transaction));
        assertTrue(!menuShown(R.id.menu_edit_transaction));
        menu(R.id.menu_delete_transaction);
        answerDialog(true);
        // Deleting the -1 and -2 rows leaves 100 - 4 = 96, in both the screen and the stored
        // expenses.
        assertEquals(Arrays.asList("-4.00 EUR"), texts(R.id.transaction_money));
        assertEquals("96.00 EUR", text(R.id.fragment_account_summary));
        assertEquals("-4.00", storedAccounts().get(0).getExpenses().toString());
        assertEquals("Transactions deleted", text(android.support.design.R.id.snackbar_text));
        // Undo restores both rows: 100 - 1 - 2 - 4 = 93.
        click(android.support.design.R.id.snackbar_action);
        assertEquals(Arrays.asList("-1.00 EUR", "-2.00 EUR", "-4.00 EUR"), texts(R.id.transaction_money));
        assertEquals("93.00 EUR", text(R.id.fragment_account_summary));

        // A plain tap on the -4 row opens its edit form, and deleting from there returns to the
        // account, leaving 100 - 3 = 97 and two days.
        row(R.id.transaction_money, 2).performClick();
        settle();
        menu(R.id.menu_delete_transaction);
        answerDialog(true);
        assertTrue(shown() instanceof AccountFragment);
        assertEquals(Arrays.asList("-1.00 EUR", "-2.00 EUR"), texts(R.id.transaction_money));
        assertEquals("97.00 EUR", text(R.id.fragment_account_summary));
        assertEquals(2, db().loadYears(wallet.getId(), activity.getCategories(), activity.getSubjects(), 0, 10)
                .get(0).getTransactionGroups().size());
        assertEquals("-3.00", storedAccounts().get(0).getExpenses().toString());
    }

    /**
     * Reads an item title straight from the toolbar menu, since titles change with the selection.
     */
    private String menuTitle(int id) {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).getTitle().toString();
    }
}
