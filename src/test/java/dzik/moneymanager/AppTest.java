package dzik.moneymanager;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Functions;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.dialog.EditTextDialog;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app from MainActivity as its user does; background work runs when the main thread has finished its step. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final ArrayList<Runnable> mBackground = new ArrayList<>();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(mBackground::add);
    }

    protected MainActivity start() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the waiting background work and the main looper until both are done, and lays the screen out. */
    protected void settle() {
        do {
            while (!mBackground.isEmpty()) {
                mBackground.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View screen = activity.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
        } while (!mBackground.isEmpty());
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    protected String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the field, as a user does, then types into it. */
    protected void type(int id, String text) {
        focus(id);
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected void focus(int id) {
        activity.findViewById(id).requestFocus();
        settle();
    }

    protected void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    protected boolean menuShown(int id) {
        android.view.MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
        return item != null && item.isVisible();
    }

    /** Opens the first account of the list. */
    protected void openAccount() {
        row(R.id.account_name, 0).performClick();
        settle();
    }

    protected void back() {
        activity.onBackPressed();
        settle();
    }

    protected void answerDialog(boolean positive) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** In a values list (currencies, categories, subjects): add through the FAB, rename by a long click, delete by its button. */
    protected void addValue(String name) {
        click(R.id.fab);
        ((EditTextDialog) activity.getSupportFragmentManager().findFragmentByTag("EditTextDialog")).getEditText().setText(name);
        answerDialog(true);
    }

    protected void renameValue(int index, String name) {
        row(R.id.string_name, index).performLongClick();
        settle();
        ((EditTextDialog) activity.getSupportFragmentManager().findFragmentByTag("EditDialog")).getEditText().setText(name);
        answerDialog(true);
    }

    protected void deleteValue(String name) {
        row(R.id.string_name, texts(R.id.string_name).indexOf(name)).findViewById(R.id.delete_string_button).performClick();
        settle();
        answerDialog(true);
    }

    protected RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    protected View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected DbHelper db() {
        return DbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    protected IndexableString currency(String name) {
        return new IndexableString(db().insertCurrency(name), name);
    }

    protected Account account(String name, IndexableString currency, String money, int listOrder) {
        Account account = new Account(name, currency, new BigDecimal(money), listOrder, BigDecimal.ZERO, BigDecimal.ZERO);
        db().insertAccount(account);
        return account;
    }

    /** Stores a transaction on a day (yyyy-MM-dd) and adds it to the account's totals, as the app does. */
    protected Transaction transaction(Account account, IndexableString category, IndexableString subject, String money, String day) {
        Transaction transaction = new Transaction(category, subject, "", new BigDecimal(money), Functions.formatString(day));
        db().insertTransaction(transaction, account.getId());
        account.addToTransactionMoney(transaction.getMoney());
        db().updateAccountTransactionMoney(account);
        return transaction;
    }

    protected List<Account> storedAccounts() {
        return db().loadAccounts(activity.getCurrencies(), activity.getCategories(), activity.getSubjects());
    }

    /** The texts of the shown views with this id, in screen order. */
    protected List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView(), id, new ArrayList<View>())) {
            if (view.isShown()) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    protected List<View> views(View root, int id, List<View> found) {
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), id, found);
        }
        return found;
    }

    /** The list row holding the index-th shown view with this id. */
    protected View row(int id, int index) {
        View view = views(activity.getWindow().getDecorView(), id, new ArrayList<View>()).get(index);
        View parent = (View) view.getParent();
        while (!(parent instanceof RecyclerView)) parent = (View) parent.getParent();
        return ((RecyclerView) parent).findContainingItemView(view);
    }
}
