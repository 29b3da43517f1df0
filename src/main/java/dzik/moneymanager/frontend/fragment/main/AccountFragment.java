/*
 * Shows one account's transactions in a RecyclerView, grouped by year and loaded one group of days
 * at a time through DbHelper.LoadTransactionsHelper. It also shows the account's totals in an
 * extendable toolbar view and lets the user add, edit, select and delete transactions, and edit or
 * delete the account. The host must call setAccount, and getExtendableToolbarViews must run,
 * before onActivityCreated, because that method reads both mAccount and the inflated toolbar view.
 * Database work runs in AsyncTasks. Their onPostExecute steps reset or reload the helper, notify
 * the adapter and refresh the totals. TransactionSelectedListener holds the shared selection, and
 * it switches the options menu between account actions and transaction actions, so mMenu must
 * exist before any item is selected.
 */
package dzik.moneymanager.frontend.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.Functions;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.dialog.BasicDialog;
import dzik.moneymanager.frontend.dialog.TitledDialog;
import dzik.moneymanager.frontend.recyclerviewadapters.transactions.TransactionsRecyclerViewAdapter;
import dzik.moneymanager.frontend.recyclerviewadapters.years.YearsRecyclerViewAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Serves as the confirmation-dialog listener, the receiver of edited accounts from
 * AddAccountFragment, and the provider of the title, toolbar views and FAB behaviour that the host
 * activity asks for.
 */
public class AccountFragment extends Fragment implements BasicDialog.YouSureDialogListener,
        Title, ExtendableToolbar, AddAccountFragment.AccountCreatedListener, FloatingActionButtonInterface {
    /**
     * Both delete confirmations report to the same onDialogPositiveClick, so these tags are the
     * only way to tell which prompt was accepted.
     */
    private static final String DELETE_ACCOUNT_DIALOG_TAG = "DeleteAccountDialog";
    private static final String DELETE_TRANSACTION_DIALOG_TAG = "DeleteTransactionDialog";
    /**
     * Set through setTitle, including from doActionWithExtendableToolbar, which replaces it with
     * the account name.
     */
    private String mTitle;
    private TextView mLoadNext;
    private TextView mLoadPrevious;
    /**
     * Built over the helper's own years list, so whenever the helper loads or resets, a
     * notifyDataSetChanged call is enough to redraw.
     */
    private YearsRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Must be set with setAccount before onActivityCreated, where its id keys the transaction
     * loader; EditAccountTask edits this same instance in place.
     */
    private Account mAccount;
    private RecyclerView mRecyclerView;
    /**
     * Pages the account's transactions by groups of days; isThisTheFirstGroup and
     * isThisTheLastGroup decide whether the load-previous and load-next buttons are shown.
     */
    private DbHelper.LoadTransactionsHelper mLoadTransactionsHelper;
    private TransactionSelectedListener mSelectedTransactions;
    /**
     * Captured in onCreateOptionsMenu; every menu helper below looks items up in it, so it must be
     * assigned before any selection happens.
     */
    private Menu mMenu;
    private TextView mSummary;
    private TextView mIncome;
    private TextView mExpense;
    /**
     * Inflated in getExtendableToolbarViews; onActivityCreated, updateMoney and onResume all find
     * their TextViews inside it.
     */
    private View mExtendableMenu;
    private boolean mLoaded;
    private MainActivity mActivity;
    private LinearLayout mStartingMoneyView;
    private TextView mStartingMoney;
    private TextView mNoTransactionsView;
    private LinearLayoutManager mLinearLayoutManager;
    private View mLine;
    /**
     * Assigned in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onActivityCreated, added to the app bar in onResume and removed in onStop, so it
     * is registered only while the fragment is started.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener;
    private CoordinatorLayout.Behavior mBehaviorCopy;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public ArrayList<View> getExtendableToolbarViews(Activity activity) {
        // Returns a one-element list, and also keeps the inflated view so that later money updates
        // can reach the summary fields inside it.
        ArrayList<View> views = new ArrayList<>();
        mExtendableMenu = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.extendable_menu_fragment_account, null);
        views.add(mExtendableMenu);
        return views;
    }

    @Override
    public void doActionWithExtendableToolbar() {
        // Refreshes both the title and the totals from mAccount, so an edited name or amount shows
        // once the toolbar is rebuilt.
        setTitle(mAccount.getName());
        updateMoney();
    }

    public void updateMoney() {
        // The views are looked up again on every call because getExtendableToolbarViews can
        // replace mExtendableMenu with a newly inflated view.
        mSummary = (TextView) mExtendableMenu.findViewById(R.id.fragment_account_summary);
        mIncome = (TextView) mExtendableMenu.findViewById(R.id.fragment_account_income);
        mExpense = (TextView) mExtendableMenu.findViewById(R.id.fragment_account_expense);
        String money = Functions.formatMoneyWithCurrency(mAccount.getAllMoney(), mAccount.getCurrency().getString());
        BigDecimal inc;
        BigDecimal exp;
        // Positive starting money counts as income; zero or negative starting money is added to
        // expenses. For example, starting money 100 with incomes 50 shows income 150. Starting
        // money 0 takes the else branch and adds nothing.
        if (mAccount.getStartingMoney().signum() == 1) {
            inc = mAccount.getIncomes().add(mAccount.getStartingMoney());
            exp = mAccount.getExpenses();
        } else {
            inc = mAccount.getIncomes();
            exp = mAccount.getExpenses().add(mAccount.getStartingMoney());
        }
        String income = Functions.formatMoneyWithCurrency(inc, mAccount.getCurrency().getString());
        String expense = Functions.formatMoneyWithCurrency(exp, mAccount.getCurrency().getString());

        mSummary.setText(money);
        mIncome.setText(income);
        mExpense.setText(expense);
        // Before onActivityCreated, mActivity is null, so only the toolbar totals are written; the
        // starting-money row and its siblings are not assigned yet.
        if (mActivity != null) {
            mStartingMoney = (TextView) mActivity.findViewById(R.id.fragment_account_starting_money);
            Functions.setMoneyInTextView(mStartingMoney, mAccount.getStartingMoney(), mAccount.getCurrency().getString());
            showOrHideStartingMoney();
        }
    }

    private void showOrHideStartingMoney() {
        // The starting-money row sits below the oldest transactions, so it and its separator line
        // appear only once the last group has been loaded.
        if (!mLoadTransactionsHelper.isThisTheLastGroup()) {
            mStartingMoneyView.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else {
            mStartingMoneyView.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
        }

        // An empty years list overrides the check above: the row is hidden and the no-transactions
        // message is shown instead.
        if (mLoadTransactionsHelper.getYears().size() == 0) {
            mNoTransactionsView.setVisibility(View.VISIBLE);
            mStartingMoneyView.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        } else
            mNoTransactionsView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    public static AccountFragment newInstance () {
        // The instance has no account yet; the caller must also call setAccount before the
        // fragment is created.
        return new AccountFragment();
    }

    // Methods deal with menu options
    private void hideTransactionMenuOptions() {
        // Returns the menu to account mode: account edit and delete are visible and transaction
        // actions are hidden. Edit-transaction is hidden separately by hideEditTransactionOption.
        hideOption(R.id.menu_delete_transaction);
        hideOption(R.id.menu_select_all_transactions);
        showOption(R.id.menu_delete_account);
        showOption(R.id.menu_edit_account);
    }

    private void showTransactionMenuOptions() {
        // Entering selection mode resets the shared select-all item to its "select all" state
        // before it is shown, so it never carries over a previous "deselect all" state.
        showSelectAllOption();
        showOption(R.id.menu_delete_transaction);
        showOption(R.id.menu_select_all_transactions);
        hideOption(R.id.menu_delete_account);
        hideOption(R.id.menu_edit_account);
    }

    private boolean areTransactionMenuOptionsShown() {
        // True only while both delete and edit are visible, so with several items selected (edit
        // hidden) select() calls showTransactionMenuOptions again on each further pick.
        if (isOptionShown(R.id.menu_delete_transaction) && isOptionShown(R.id.menu_edit_transaction))
            return true;
        else
            return false;
    }

    private void hideEditTransactionOption() {
        hideOption(R.id.menu_edit_transaction);
        // With edit hidden, more than one item is usually selected, so the delete item gets the
        // plural title; showEditTransactionOption restores the singular one.
        setOptionTitle(R.id.menu_delete_transaction, getString(R.string.fragment_account_menu_delete_transactions));
    }

    private void showEditTransactionOption() {
        showOption(R.id.menu_edit_transaction);
        setOptionTitle(R.id.menu_delete_transaction, getString(R.string.fragment_account_menu_delete_transaction));
    }

    private boolean isEditTransactionOptionShown() {
        return isOptionShown(R.id.menu_edit_transaction);
    }

    private void showSelectAllOption() {
        // A single menu item toggles between "select all" and "deselect all". Its title is what
        // isSelectAllShown and isDeselectAllShown compare, so the title and icon must always
        // change together here.
        setOptionTitle(R.id.menu_select_all_transactions, getString(R.string.fragment_account_menu_select_all_transactions));
        setOptionIcon(R.id.menu_select_all_transactions, R.drawable.ic_select_all_white);
    }

    private void showDeselectAllOption() {
        setOptionTitle(R.id.menu_select_all_transactions, getString(R.string.fragment_account_menu_deselect_all_transactions));
        setOptionIcon(R.id.menu_select_all_transactions, R.drawable.ic_deselect_all);
    }

    private boolean isSelectAllShown() {
        // Compares the current title with the resource string; if the item is missing,
        // getOptionTitle returns an empty string and this is false.
        return (getOptionTitle(R.id.menu_select_all_transactions).equals(
                getString(R.string.fragment_account_menu_select_all_transactions)));
    }

    private boolean isDeselectAllShown() {
        return (getOptionTitle(R.id.menu_select_all_transactions).equals(
                getString(R.string.fragment_account_menu_deselect_all_transactions)));
    }

    private void hideOption(int id) {
        // Each helper looks the id up in mMenu and does nothing when the item is not found; mMenu
        // itself must already be set by onCreateOptionsMenu.
        MenuItem item = mMenu.findItem(id);
        if (item != null) item.setVisible(false);
    }

    private void showOption(int id) {
        MenuItem item = mMenu.findItem(id);
        if (item != null) item.setVisible(true);
    }

    private boolean isOptionShown(int id) {
        MenuItem item = mMenu.findItem(id);
        return item != null ? item.isVisible() : false;
    }

    private void setOptionTitle(int id, String title) {
        MenuItem item = mMenu.findItem(id);
        if (item != null) item.setTitle(title);
    }

    private String getOptionTitle(int id) {
        // The empty-string fallback keeps the equals checks in isSelectAllShown and
        // isDeselectAllShown false, rather than failing, when the item is missing.
        return mMenu.findItem(id) != null ? mMenu.findItem(id).getTitle().toString() : "";
    }

    private void setOptionIcon(int id, int iconId) {
        MenuItem item = mMenu.findItem(id);
        if (mMenu.findItem(id) != null) item.setIcon(iconId);
    }
    // End of methods dealing with menu options

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The reference is kept before inflating, and the menu starts in account mode with
        // edit-transaction hidden, matching an empty selection.
        mMenu = menu;
        inflater.inflate(R.menu.fragment_account_menu, menu);
        hideTransactionMenuOptions();
        hideEditTransactionOption();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_edit_account:
                // Passing this fragment as the listener routes the edited copy back to
                // fetchAccount, which saves it.
                AddAccountFragment fragment = AddAccountFragment.newEditInstance(this, mAccount);
                fragment.setTitle(getString(R.string.edit_account_title));
                ((MainActivity) getActivity()).switchToFragment(fragment, true);

                handled = true;
                break;
            case R.id.menu_delete_account:
                showDeletePrompt();

                handled = true;
                break;
            case R.id.menu_select_all_transactions:
                // The item's current title decides the direction. "Select all" marks every loaded
                // transaction and always hides edit, even if only one is loaded. "Deselect all"
                // returns the whole menu to account mode.
                if (isSelectAllShown()) {
                    mSelectedTransactions.selectAll();
                    if (isEditTransactionOptionShown())
                        hideEditTransactionOption();
                    showDeselectAllOption();
                } else if (isDeselectAllShown()) {
                    mSelectedTransactions.deselectAll();
                    showSelectAllOption();
                    hideTransactionMenuOptions();
                    hideEditTransactionOption();
                }

                handled = true;
                break;
            case R.id.menu_edit_transaction:
                // Edits the first selected transaction. The edit item is shown only when exactly
                // one is selected, and the result comes back through EditTransactionListener.
                AddTransactionFragment editFragment = AddTransactionFragment.newEditInstance(new EditTransactionListener(), mSelectedTransactions.getSelectedTransactions().get(0), this);
                editFragment.setTitle(getActivity().getString(R.string.edit_transaction_title));
                mActivity.switchToFragment(editFragment, true);

                handled = true;
                break;
            case R.id.menu_delete_transaction:
                showDeleteTransactionPrompt();

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void showDeletePrompt() {
        String message = getString(R.string.delete_account_dialog_message);
        String positive = getString(R.string.delete_dialog_positive);
        String negative = getString(R.string.delete_dialog_negative);
        String title = getString(R.string.delete_account_dialog_title);
        DialogFragment deleteDialog = TitledDialog.newInstance(message, positive, negative, title);
        deleteDialog.show(getActivity().getSupportFragmentManager(), DELETE_ACCOUNT_DIALOG_TAG);
    }

    public void showDeleteTransactionPrompt() {
        String message;
        String title;
        // The singular or plural wording follows the selection count; acceptance arrives in
        // onDialogPositiveClick, matched by DELETE_TRANSACTION_DIALOG_TAG.
        if (mSelectedTransactions.getSelectedTransactions().size() == 1) {
            message = getString(R.string.delete_transaction_dialog_message);
            title = getString(R.string.delete_transaction_dialog_title);
        } else {
            message = getString(R.string.delete_transactions_dialog_message);
            title = getString(R.string.delete_transactions_dialog_title);
        }
        String positive = getString(R.string.delete_dialog_positive);
        String negative = getString(R.string.delete_dialog_negative);
        DialogFragment deleteDialog = TitledDialog.newInstance(message, positive, negative, title);
        deleteDialog.show(getActivity().getSupportFragmentManager(), DELETE_TRANSACTION_DIALOG_TAG);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Dispatches on the tag passed to show(); deleting transactions reads the current
        // selection inside DeleteTransactionTask.
        switch (dialog.getTag()) {
            case DELETE_ACCOUNT_DIALOG_TAG:
                deleteAccount();
                break;
            case DELETE_TRANSACTION_DIALOG_TAG:
                new DeleteTransactionTask().execute();
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    private void deleteAccount() {
        // AsyncTask.execute runs onPreExecute synchronously on the calling thread, so the account
        // has already been removed from the activity's list, and the rest renumbered, before
        // returnToHome runs; the database delete finishes later in the background.
        DeleteAccountTask deleteTask = new DeleteAccountTask();
        deleteTask.execute();
        ((MainActivity) getActivity()).returnToHome(null);
    }

    @Override
    public void fetchAccount(Account account) {
        // The edited copy is not stored directly; EditAccountTask copies its fields onto mAccount
        // so the instance this fragment displays stays the same object.
        EditAccountTask editTask = new EditAccountTask(mAccount, account, mActivity);
        editTask.execute();
    }

    /*
        Function to perform tasks when FAB is pressed
     */
    @Override
    public void onFABPress() {
        // AddTransactionListener sends the new transaction to AddTransactionsTask, which saves it
        // and reloads the list.
        AddTransactionFragment fragment = AddTransactionFragment.newInstance(new AddTransactionListener());
        fragment.setTitle(getString(R.string.add_transaction_title));
        ((MainActivity) getActivity()).switchToFragment(fragment, true);
    }

    @Override
    public int getFABIconId() {
        return R.drawable.ic_add_white;
    }

    public void deleteTransaction(Transaction transaction) {
        // Replacing the selection with just this transaction makes DeleteTransactionTask, which
        // deletes whatever is selected, remove only this one.
        mSelectedTransactions.deselectAll();
        mSelectedTransactions.select(transaction);
        DeleteTransactionTask deleteTask = new DeleteTransactionTask();
        deleteTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are found through the activity because the fragment's layout is attached by now.
        // The helper is built first, the adapter shares its years list, the first group is loaded,
        // and only then is the adapter attached.
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.fragment_account_recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addOnScrollListener(new RecyclerViewScrollListener(mLinearLayoutManager));
        mSelectedTransactions = new TransactionSelectedListener();
        // Reads mAccount's id, so setAccount must have been called before the fragment was
        // created.
        mLoadTransactionsHelper = new DbHelper.LoadTransactionsHelper(mActivity, mAccount.getId(), mActivity.getCategories(), mActivity.getSubjects());
        mRecyclerViewAdapter = new YearsRecyclerViewAdapter(getActivity(), mLoadTransactionsHelper.getYears(), mAccount, new EditTransactionListener(), mSelectedTransactions, mLoadTransactionsHelper);
        // This first load runs synchronously on the main thread, unlike the LoadMore and
        // LoadPrevious tasks.
        mLoadTransactionsHelper.loadNextTransactionDays();
        showRemovedInfo();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerViewAdapter.notifyDataSetChanged();

        // Repeats updateMoney's totals logic inline. updateMoney would also call
        // showOrHideStartingMoney, which needs mStartingMoneyView, mLine and mNoTransactionsView,
        // and those are only assigned further down.
        mSummary = (TextView) mExtendableMenu.findViewById(R.id.fragment_account_summary);
        mIncome = (TextView) mExtendableMenu.findViewById(R.id.fragment_account_income);
        mExpense = (TextView) mExtendableMenu.findViewById(R.id.fragment_account_expense);
        String money = Functions.formatMoneyWithCurrency(mAccount.getAllMoney(), mAccount.getCurrency().getString());
        String income;
        String expense;
        BigDecimal inc;
        BigDecimal exp;
        if (mAccount.getStartingMoney().signum() == 1) {
            inc = mAccount.getIncomes().add(mAccount.getStartingMoney());
            exp = mAccount.getExpenses();
        } else {
            inc = mAccount.getIncomes();
            exp = mAccount.getExpenses().add(mAccount.getStartingMoney());
        }
        income = Functions.formatMoneyWithCurrency(inc, mAccount.getCurrency().getString());
        expense = Functions.formatMoneyWithCurrency(exp, mAccount.getCurrency().getString());

        mSummary.setText(money);
        mIncome.setText(income);
        mExpense.setText(expense);
        mStartingMoney = (TextView) getActivity().findViewById(R.id.fragment_account_starting_money);
        mStartingMoneyView = (LinearLayout) getActivity().findViewById(R.id.fragment_account_starting_money_view);
        mNoTransactionsView = (TextView) getActivity().findViewById(R.id.no_transaction_info);
        mLine = getActivity().findViewById(R.id.starting_money_line);
        Functions.setMoneyInTextView(mStartingMoney, mAccount.getStartingMoney(), mAccount.getCurrency().getString());
        // Shows the FAB only while the app bar is fully expanded (offset 0); it is attached in
        // onResume, not here.
        mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    mActivity.getFAB().show();
                } else {
                    mActivity.getFAB().hide();
                }
            }
        };
        // A one-shot listener: after the first layout pass it scrolls to the top and unregisters
        // itself, so later layouts do not jump back.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mLoadNext = (TextView) getActivity().findViewById(R.id.fragment_account_load_next);
        mLoadPrevious = (TextView) getActivity().findViewById(R.id.fragment_account_load_previous);
        // The first load is always the first group, so there is nothing earlier to load yet.
        mLoadPrevious.setVisibility(View.GONE);
        mLoadPrevious.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadPrevious load = new LoadPrevious(mActivity);
                        load.execute();
                    }
                }
        );
        // The load-next button gets its listener and is shown only when more groups remain after
        // the one just loaded.
        if (!mLoadTransactionsHelper.isThisTheLastGroup()) {
            mLoadNext.setVisibility(View.VISIBLE);
            mLoadNext.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadMore load = new LoadMore(mActivity);
                            load.execute();
                        }
                    }
            );
        } else {
            mLoadNext.setVisibility(View.GONE);
        }
        showOrHideStartingMoney();

        setHasOptionsMenu(true);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The details preference defaults to true, so the income and expense group stays visible
        // until the user turns it off; onResume repeats this check so changes made in settings
        // apply on return.
        boolean show = sp.getBoolean(mActivity.getString(R.string.pref_key_show_details_account), true);
        if (!show) {
            mExtendableMenu.findViewById(R.id.fragment_account_inc_exp_group).setVisibility(View.GONE);
        } else {
            mExtendableMenu.findViewById(R.id.fragment_account_inc_exp_group).setVisibility(View.VISIBLE);
        }
    }

    private void showRemovedInfo() {
        // The flag is cleared before the snackbar is shown, so each notice appears only once.
        if (mLoadTransactionsHelper.shouldNotifyAboutRemoving()) {
            mLoadTransactionsHelper.setNotifyAboutRemoving(false);
            String message = mActivity.getResources().getString(R.string.image_removed_moved);
            mActivity.createSnackbar(message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the selection when the fragment stops unmarks every transaction and returns the
        // menu to account mode, so a later return does not show stale selections.
        mSelectedTransactions.clear();
        ((AppBarLayout) mActivity.findViewById(R.id.activity_main_app_bar_layout)).removeOnOffsetChangedListener(mOnOffsetChangedListener);
    }

    @Override
    public void onResume() {
        // mLoaded is only read here; the adapter is otherwise refreshed by the loading tasks
        // themselves.
        if (mLoaded) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
        ((AppBarLayout) mActivity.findViewById(R.id.activity_main_app_bar_layout)).addOnOffsetChangedListener(mOnOffsetChangedListener);

        // Re-applies the details preference each time the fragment resumes.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        boolean show = sp.getBoolean(mActivity.getString(R.string.pref_key_show_details_account), true);
        if (!show) {
            mExtendableMenu.findViewById(R.id.fragment_account_inc_exp_group).setVisibility(View.GONE);
        } else {
            mExtendableMenu.findViewById(R.id.fragment_account_inc_exp_group).setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    public void setAccount(Account account) {
        // Must be called before onActivityCreated; the fragment keeps this instance and edits it
        // in place.
        mAccount = account;
    }

    /*
        On Next Load click
     */
    private class LoadMore extends AsyncTask<Void, Void, Void>{
        /**
         * Loads the next group of days in the background behind a non-cancelable progress dialog.
         */
        Activity activity;
        ProgressDialog progressDialog;
        public LoadMore(Activity act){
            activity = act;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, getString(R.string.loading), getString(R.string.please_wait), true);
            // After moving forward, an earlier group always exists, so load-previous is shown
            // before the load starts.
            mLoadPrevious.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mLoadTransactionsHelper.loadNextTransactionDays();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mRecyclerViewAdapter.notifyDataSetChanged();
            showOrHideStartingMoney();
            showRemovedInfo();
            // Hides load-next once the group just loaded is the last.
            if (mLoadTransactionsHelper.isThisTheLastGroup()) {
                mLoadNext.setVisibility(View.GONE);
            }

            // Scrolls the main container to the top and expands the toolbar, so the new page is
            // shown from its start.
            mActivity.findViewById(R.id.container_main).scrollTo(0,0);
            mActivity.expandToolbar();

            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
    /*
        On Previous Load click
     */
    private class LoadPrevious extends AsyncTask<Void, Void, Void>{
        /**
         * Mirrors LoadMore but moves back one group; load-next becomes reachable again as soon as
         * it starts.
         */
        Activity activity;
        ProgressDialog progressDialog;
        public LoadPrevious(Activity act){
            activity = act;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, getString(R.string.loading), getString(R.string.please_wait), true);
            mLoadNext.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mLoadTransactionsHelper.loadPreviousTransactionDays();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Load-previous is hidden once the first group is reached.
            if (mLoadTransactionsHelper.isThisTheFirstGroup())
                mLoadPrevious.setVisibility(View.GONE);
            mRecyclerViewAdapter.notifyDataSetChanged();
            showOrHideStartingMoney();
            showRemovedInfo();
            mActivity.findViewById(R.id.container_main).scrollTo(0,0);
            mActivity.expandToolbar();

            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }
    /*
        RecyclerView scroll listener
     */
    private class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        LinearLayoutManager layoutManager;

        RecyclerViewScrollListener(LinearLayoutManager lay) {
            layoutManager = lay;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The FAB shows whenever the first item is fully visible. Otherwise it is hidden only
            // on real vertical movement, so callbacks with dy of 0 leave it alone.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                ((MainActivity) getActivity()).getFAB().show();
            } else {
                if (dy != 0 && ((MainActivity) getActivity()).getFAB().isShown())
                    ((MainActivity) getActivity()).getFAB().hide();
            }
        }
    }

    /**
     * The contract the host activity must implement; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /*
        Tracks selected transactions and updates the menu options accordingly.
     */
    private class TransactionSelectedListener implements TransactionsRecyclerViewAdapter.ItemSelectedListener {
        /**
         * The selected transactions, kept in step with each transaction's own selected flag.
         */
        private ArrayList<Transaction> mSelectedTransactions;

        public TransactionSelectedListener() {
            mSelectedTransactions = new ArrayList<>();
        }

        @Override
        public boolean isAnyItemSelected() {
            return !mSelectedTransactions.isEmpty();
        }

        public void selectAll() {
            // Clearing first keeps the list free of duplicates; then every loaded transaction is
            // marked and added. Menu state is left to the caller, which handles it in
            // onOptionsItemSelected.
            deselectAll();
            mLoadTransactionsHelper.getYears();
            for (Transaction transaction : mLoadTransactionsHelper.getTransactions()) {
                transaction.setSelected(true);
                mSelectedTransactions.add(transaction);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
        }

        public void deselectAll() {
            // Clears the flag on the selected list and again on every loaded transaction, then
            // empties the list.
            for (Transaction transaction : mSelectedTransactions) {
                transaction.setSelected(false);
            }
            mSelectedTransactions.clear();

            for (Transaction transaction : mLoadTransactionsHelper.getTransactions()) {
                transaction.setSelected(false);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void select(Transaction transaction) {
            // The order matters: transaction actions are shown first, then edit is shown or hidden
            // by count, and finally the item flips to "deselect all" once every loaded transaction
            // is selected. With 3 loaded, the first pick shows edit, the second hides it, and the
            // third switches to "deselect all".
            transaction.setSelected(true);
            mSelectedTransactions.add(transaction);
            if (areTransactionMenuOptionsShown() == false) showTransactionMenuOptions();
            if (isOnlyOneItemSelected()) showEditTransactionOption();
            else if (isEditTransactionOptionShown()) hideEditTransactionOption();
            if (mSelectedTransactions.size() == mLoadTransactionsHelper.getTransactions().size())
                showDeselectAllOption();
        }

        @Override
        public void deselect(Transaction transaction) {
            // If exactly one remains, edit is offered again. If none remain, the menu returns to
            // account mode. Otherwise a "deselect all" item flips back to "select all", since not
            // everything is selected any more.
            transaction.setSelected(false);
            mSelectedTransactions.remove(transaction);
            if (isOnlyOneItemSelected()) showEditTransactionOption();
            if (isAnyItemSelected() == false) {
                hideTransactionMenuOptions();
                hideEditTransactionOption();
            } else if (isDeselectAllShown()) {
                showSelectAllOption();
            }
        }

        /**
         * Edit is offered only in this state.
         */
        public boolean isOnlyOneItemSelected() {
            return mSelectedTransactions.size() == 1;
        }

        public ArrayList<Transaction> getSelectedTransactions() {
            return mSelectedTransactions;
        }

        /**
         * Used when the fragment stops and after a delete: clears all flags and resets the menu to
         * account mode.
         */
        public void clear() {
            deselectAll();
            hideTransactionMenuOptions();
            hideEditTransactionOption();
        }
    }

    /*
        Task that deletes account (in background thread)
     */
    private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs synchronously inside execute(), before deleteAccount calls returnToHome, so the
            // home list no longer contains this account.
            mActivity.getAccounts().remove(mAccount);
            // on the main thread, where the shown accounts are also dragged
            MainActivity activity = mActivity;
            DbHelper helper = DbHelper.getInstance(mActivity);

            // Finds the first account ordered after the deleted one, then decrements it and every
            // account after it, saving each. This relies on the list being sorted by listOrder.
            // For example, orders 0,1,2,3 with 1 deleted become 0,1,2.
            int i = 0;
            while (i < activity.getAccounts().size()) {
                if (activity.getAccounts().get(i).getListOrder() > mAccount.getListOrder()) {
                    for (int j = i; j < activity.getAccounts().size(); j++) {
                        activity.getAccounts().get(j).setListOrder(activity.getAccounts().get(j).getListOrder() - 1);
                        helper.updateAccountListOrder(activity.getAccounts().get(j));
                    }
                    break;
                }
                i++;
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DbHelper helper = DbHelper.getInstance(mActivity);

            // Only the database delete runs in the background; the in-memory list was already
            // changed in onPreExecute.
            helper.deleteAccount(mAccount);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Context context = mActivity.getApplicationContext();
            // mAccount still holds the name after deletion, so the toast can show it.
            CharSequence text = mActivity.getString(R.string.delete_toast) + " " + mAccount.getName();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            super.onPostExecute(aVoid);
        }
    }

    /*
        Task that edit account parameters in DB
     */
    private class EditAccountTask extends AsyncTask<Void, Void, Void> {
        /**
         * These fields shadow the fragment's mActivity with the instance passed in.
         */
        MainActivity mActivity;
        Account mOriginalAccount;
        Account mEditedAccount;
        public EditAccountTask(Account originalAccount, Account editedAccount, MainActivity activity) {
            mActivity = activity;
            mOriginalAccount = originalAccount;
            mEditedAccount = editedAccount;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Edits are copied onto the original object, so the same Account instance the fragment
            // holds reflects them, and it is then saved as both arguments.
            mOriginalAccount.setCurrency(mEditedAccount.getCurrency());
            mOriginalAccount.setName(mEditedAccount.getName());
            mOriginalAccount.setStartingMoney(mEditedAccount.getStartingMoney());
            DbHelper helper = DbHelper.getInstance(mActivity);
            helper.updateAccount(mOriginalAccount, mOriginalAccount);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Rebuilds the extendable toolbar for the fragment in the main container, so the
            // header picks up the new name and currency.
            mActivity.setExtendableToolbar(mActivity.getSupportFragmentManager().findFragmentById(R.id.container_main));
            Context context = mActivity.getApplicationContext();
            CharSequence text = mActivity.getResources().getString(R.string.edit_account_created_toast)
                    + " " + mAccount.getName();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }

    /*
        Adding Task that add transactions (In Background thread)
     */
    private class AddTransactionsTask extends AsyncTask<Void, Void, Void> {
        boolean mShouldRemoveTransactions = false;
        ArrayList<Transaction> mTransactions;
        MainActivity mActivity;

        /**
         * A single transaction comes from the add screen; the list form is used by the delete-undo
         * snackbar to put several back.
         */
        public AddTransactionsTask(Transaction transaction, MainActivity activity) {
            mTransactions = new ArrayList<>();
            mTransactions.add(transaction);
            mActivity = activity;
        }

        public AddTransactionsTask(ArrayList<Transaction> transactions, MainActivity activity) {
            mTransactions = transactions;
            mActivity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DbHelper helper = DbHelper.getInstance(mActivity);
            // Each insert adds that transaction's money to the account's running total, and the
            // total is written to the database once, after the loop.
            for (Transaction transaction : mTransactions) {
                helper.insertTransaction(transaction, mAccount.getId());
                mAccount.addToTransactionMoney(transaction.getMoney());
            }
            helper.updateAccountTransactionMoney(mAccount);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The list is reloaded from the first group because a new transaction can fall
            // anywhere in the dates; load-previous is hidden since the view is back at the start.
            mLoadTransactionsHelper.reset();
            mLoadTransactionsHelper.loadNextTransactionDays();
            mRecyclerViewAdapter.notifyDataSetChanged();
            if (mLoadTransactionsHelper.isThisTheLastGroup())
                mLoadNext.setVisibility(View.GONE);
            else
                mLoadNext.setVisibility(View.VISIBLE);
            mLoadPrevious.setVisibility(View.GONE);

            updateMoney();

            Context context = mActivity.getApplicationContext();
            CharSequence text;
            // More than one transaction only happens when undo restores several, so the plural
            // toast is used then.
            if (mTransactions.size() > 1)
                text = mActivity.getResources().getString(R.string.add_transactions_created_toast);
            else
                text = mActivity.getResources().getString(R.string.add_transaction_created_toast);
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            super.onPostExecute(aVoid);
        }
    }

    /*
        Fetches information and starts AddTransactionsTask (adding transaction) when TransactionFragment returns results.
     */
    private class AddTransactionListener implements AddTransactionFragment.TransactionCreatedListener {
        @Override
        public void fetchTransaction(Transaction transaction) {
            // The new transaction is saved by AddTransactionsTask, which also refreshes the list
            // and totals.
            AddTransactionsTask task = new AddTransactionsTask(transaction, mActivity);
            task.execute();
        }
    }

    /*
        Task that edit selected transactions in db
     */
    private class EditTransactionTask extends AsyncTask<Void, Void, Void> {
        MainActivity mActivity;
        Transaction mOriginalTransaction;
        Transaction mEditedTransaction;

        /**
         * Holds both the stored version and the edited one, so the money difference between them
         * can be applied to the account.
         */
        public EditTransactionTask(Transaction originalTransaction, Transaction editedTransaction, MainActivity activity) {
            mActivity = activity;
            mOriginalTransaction = originalTransaction;
            mEditedTransaction = editedTransaction;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DbHelper helper = DbHelper.getInstance(mActivity);
            // The stored amount is subtracted and the new amount added, so the total shifts by the
            // difference; changing 20 to 35 moves it by +15.
            helper.updateTransaction(mOriginalTransaction, mEditedTransaction);
            mAccount.removeFromTransactionMoney(mOriginalTransaction.getMoney());
            mAccount.addToTransactionMoney(mEditedTransaction.getMoney());
            helper.updateAccountTransactionMoney(mAccount);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reloads from the first group, since an edited date can move the transaction into
            // another group.
            mLoadTransactionsHelper.reset();
            mLoadTransactionsHelper.loadNextTransactionDays();
            mRecyclerViewAdapter.notifyDataSetChanged();
            updateMoney();
            Context context = mActivity.getApplicationContext();
            CharSequence text = mActivity.getResources().getString(R.string.edit_transaction_created_toast);
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }

    /*
        Fetches information and starts EditTransactionTask (Editing transaction) when TransactionFragment returns results.
     */
    private class EditTransactionListener implements AddTransactionFragment.TransactionCreatedListener {
        @Override
        public void fetchTransaction(Transaction transaction) {
            // The original is loaded fresh from the database by id, so the money subtracted is the
            // stored amount, not whatever the edit screen changed.
            EditTransactionTask task = new EditTransactionTask(
                    DbHelper.getInstance(mActivity).loadTransaction(transaction.getId(), mActivity.getCategories(), mActivity.getSubjects()),
                    transaction, mActivity);
            task.execute();
        }
    }

    private class DeleteTransactionTask extends AsyncTask<Void, Void, Void>{
        /**
         * Records whether exactly one transaction was deleted, so the snackbar text can be
         * singular or plural.
         */
        boolean oneTransaction = false;

        /**
         * A snapshot of the selection, kept so undo can re-insert these transactions after
         * onPostExecute has cleared the live selection.
         */
        private ArrayList<Transaction> mDeletedSelectedTransactions = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            DbHelper helper = DbHelper.getInstance(getActivity());
            mDeletedSelectedTransactions.addAll(mSelectedTransactions.getSelectedTransactions());
            if (mDeletedSelectedTransactions.size() == 1)
                oneTransaction = true;
            // Each transaction is dropped from the loader, deleted from the database, the loader
            // reloaded, and its money subtracted; the account total is saved once, after the loop.
            for (Transaction transaction : mDeletedSelectedTransactions) {
                mLoadTransactionsHelper.removeTransaction(transaction);
                helper.deleteTransaction(transaction);
                mLoadTransactionsHelper.reload();
                mAccount.removeFromTransactionMoney(transaction.getMoney());
            }
            helper.updateAccountTransactionMoney(mAccount);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clears the selection and resets the menu. If no loaded groups remain, loading
            // restarts from the first group so any other transactions still show.
            mSelectedTransactions.clear();
            if (mLoadTransactionsHelper.getYears().size() == 0) {
                mLoadTransactionsHelper.reset();
                mLoadTransactionsHelper.loadNextTransactionDays();
                mLoadPrevious.setVisibility(View.GONE);
            }
            if (mLoadTransactionsHelper.isThisTheLastGroup()) {
                mLoadNext.setVisibility(View.GONE);
            } else {
                mLoadNext.setVisibility(View.VISIBLE);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
            updateMoney();

            String text;
            if (oneTransaction)
                text = getString(R.string.delete_transaction_toast);
            else
                text = getString(R.string.delete_transactions_toast);

            // Undo clears the selected flags on the snapshot, then re-inserts it through
            // AddTransactionsTask, which adds the money back and reloads the list.
            mActivity.createSnackbar(text, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.delete_snackbar_undo), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (Transaction transaction : mDeletedSelectedTransactions)
                                transaction.setSelected(false);
                            AddTransactionsTask addTransactionsTask = new AddTransactionsTask(mDeletedSelectedTransactions, mActivity);
                            addTransactionsTask.execute();
                        }
                    }).show();
        }
    }
}
