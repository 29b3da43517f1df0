/*
 * Shows a form for entering a new money transaction or editing an existing one: category, subject,
 * notes, amount with a sign toggle, and date. The category and subject fields cannot be typed
 * into. Focusing one opens a ValuesListFragment, whose listener stores the chosen value and
 * inserts, updates or deletes entries through DbHelper. On resume, the chosen category and subject
 * are checked against the activity's lists and the database, so that a removed entry is cleared or
 * replaced by the default from SharedPreferences. OK validates the form, builds a signed
 * two-decimal amount and a parsed date, and a background task builds a Transaction and passes it
 * to the TransactionCreatedListener. Back, cancel and the edit-only delete item each ask for
 * confirmation first.
 */
package dzik.moneymanager.frontend.fragment.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ToggleButton;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Functions;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.PosNegButtonCheckedChangeListener;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.dialog.BasicDialog;
import dzik.moneymanager.frontend.dialog.TitledDialog;

import java.math.BigDecimal;
import java.util.Calendar;

public class AddTransactionFragment
        extends Fragment
        implements BasicDialog.YouSureDialogListener, Title, OnBackPressed {
    /**
     * onDialogPositiveClick switches on these tags to tell the two prompts apart, so the two
     * values must stay distinct.
     */
    private static final String YOU_SURE_DIALOG_TAG = "BasicDialog";

    private static final String DELETE_TRANSACTION_DIALOG_TAG =
            "DeleteTransactionDialog";
    private EditText mNotesInput;
    private EditText mDateInput;
    private ToggleButton mPosNegButton;
    private MainActivity mActivity;
    private EditText mMoneyInput;
    private EditText mCategoryInput;
    private EditText mSubjectInput;
    private CategoryValueListener mCategoryListener;
    private SubjectValueListener mSubjectListener;
    private TransactionCreatedListener mTransactionListener;
    /**
     * Null until the user picks a category or an edit preloads one; areFieldsEmpty treats null as
     * untouched, and the create task substitutes the default for null.
     */
    private IndexableString mCategory;
    private IndexableString mSubject;
    /**
     * Built inside CreateTransactionTask and handed straight to the listener.
     */
    private Transaction mCreatedTransaction;
    /**
     * Non-null only for instances made by newEditInstance; it fills the form, supplies the id to
     * keep, and is what the delete prompt removes.
     */
    private Transaction mOriginalTransaction;
    /**
     * mMoney and mDate are written by createTransaction just before the task starts, and the task
     * reads them in the background.
     */
    private BigDecimal mMoney;
    private Calendar mDate;
    private OnFragmentInteractionListener mListener;
    private String mTitle;
    /**
     * Decides whether the delete menu item is visible.
     */
    private boolean mEditInstance;
    /**
     * Set only by newEditInstance and used only to delete the original transaction.
     */
    private AccountFragment mParentFragment;
    private Menu mMenu;

    public AddTransactionFragment() {

    }

    /**
     * The listener is kept in a field, so every caller must go through this factory or call
     * setListener before a transaction is created.
     */
    public static AddTransactionFragment newInstance(
            TransactionCreatedListener transactionListener) {
        AddTransactionFragment addTransactionFragment =
                new AddTransactionFragment();
        addTransactionFragment.setListener(transactionListener);
        addTransactionFragment.mEditInstance = false;
        return addTransactionFragment;
    }

    public static AddTransactionFragment newEditInstance(
            TransactionCreatedListener transactionListener,
            Transaction transaction, AccountFragment fragment) {
        // Reuses newInstance for the listener, then switches the instance into edit mode with the
        // transaction to prefill and the parent that can delete it.
        AddTransactionFragment addTransactionFragment = newInstance
                (transactionListener);
        addTransactionFragment.mOriginalTransaction = transaction;
        addTransactionFragment.mEditInstance = true;
        addTransactionFragment.mParentFragment = fragment;
        return addTransactionFragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        mMenu = menu;

        inflater.inflate(R.menu.fragment_add_transaction, menu);

        // A new transaction has nothing to delete, so the item is hidden unless editing.
        if (!mEditInstance) {
            mMenu.findItem(R.id.menu_delete_transaction).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        // Choosing delete only opens a confirmation; the deletion itself happens in
        // onDialogPositiveClick.
        if (item.getItemId() == R.id.menu_delete_transaction) {
            showDeleteTransactionPrompt();

            retVal = true;
        }
        else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Shows the dialog confirming deletion of the edited transaction, title
     * and message are inflated from the resources.
     */
    public void showDeleteTransactionPrompt() {
        String message = getString(R.string.delete_transaction_dialog_message);
        String title = getString(R.string.delete_transaction_dialog_title);
        String positive = getString(R.string.delete_dialog_positive);
        String negative = getString(R.string.delete_dialog_negative);

        DialogFragment newFragment = TitledDialog.newInstance(message,
                positive, negative, title);
        // The DELETE_TRANSACTION_DIALOG_TAG tag is what routes a positive answer to the delete
        // branch.
        newFragment.show(getActivity().getSupportFragmentManager(),
                DELETE_TRANSACTION_DIALOG_TAG);
    }

    /**
     * If this is an edit instance set fields from the original transaction's
     * data.
     */
    private void setFields(Transaction transaction) {
        mCategoryInput.setText(transaction.getCategory().getString());
        // An already chosen category is kept, so filling the form again does not overwrite a value
        // picked from the list.
        if (mCategory == null) {
            mCategory = transaction.getCategory();
        }
        mSubjectInput.setText(transaction.getSubject().getString());
        if (mSubject == null) {
            mSubject = transaction.getSubject();
        }
        mNotesInput.setText(transaction.getNotes());
        // A negative amount turns the toggle on and the field shows the absolute value; for
        // example, -12.50 is shown as "12.50" with the toggle checked, and createTransaction
        // negates it back.
        if (transaction.getMoney().floatValue() < 0) {
            mPosNegButton.setChecked(true);
        }
        mMoneyInput.setText(transaction.getMoney().abs().toString());
        mDateInput.setText(Functions.formatDate(transaction.getDate()));
    }

    public void setListener(TransactionCreatedListener listener) {
        mTransactionListener = listener;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public boolean onBackPressed() {
        boolean canGoBack;

        if (!areFieldsEmpty()) {
            showYouSureDialog();
            canGoBack = false;
        }
        else {
            canGoBack = true;
        }

        return canGoBack;
    }

    /**
     * Shows the dialog warning the user that all progress will be lost if they
     * leave.
     */
    public void showYouSureDialog() {

        DialogFragment newFragment = BasicDialog.newInstance();
        newFragment.show(mActivity.getSupportFragmentManager(),
                YOU_SURE_DIALOG_TAG);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        switch (dialog.getTag()) {
            case YOU_SURE_DIALOG_TAG:
                // The user accepted losing the input, so the form is left.
                mActivity.onBackPressedNoCheckForInterface();
                break;
            case DELETE_TRANSACTION_DIALOG_TAG:
                // The form is closed first, then the parent deletes the original; this branch is
                // only reachable from the delete item, which is visible only in edit mode, where
                // mParentFragment is set.
                mActivity.onBackPressedNoCheckForInterface();
                mParentFragment.deleteTransaction(mOriginalTransaction);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    /**
     * Reads the amount and date from the inputs, then runs the
     * CreateTransactionTask.
     */
    public void createTransaction(View v) {
        // The amount is rounded half-up to two places and negated when the toggle is checked; for
        // example, "3.145" becomes 3.15, then -3.15.
        BigDecimal money = new BigDecimal(
                dzik.moneymanager.frontend.Functions.getData(mMoneyInput))
                .setScale(2, BigDecimal.ROUND_HALF_UP);

        if (mPosNegButton.isChecked()) {
            money = money.negate();
        }

        mDate = Functions.formatString(mDateInput.getText().toString());
        mMoney = money;
        // The task runs after mMoney and mDate are set; it reads notes, category and subject
        // itself.
        new CreateTransactionTask().execute();
        // The form closes right away, without waiting for the task to finish.
        mActivity.onBackPressedNoCheckForInterface();
    }

    /**
     * Returns true only if nothing was typed or picked: the category and
     * subject fields start with the defaults.
     */
    private boolean areFieldsEmpty() {
        // Date and sign are not checked, so changing only those leaves without a prompt.
        return (dzik.moneymanager.frontend.Functions.isEditTextEmpty(mNotesInput))
                && (mCategory == null)
                && (mSubject == null)
                && (dzik.moneymanager.frontend.Functions
                .isEditTextEmpty(mMoneyInput));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_transaction, container,
                false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement OnFragmentInteractionListener makes attaching fail with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement " +
                    "OnFragmentInteractionListener");
        }
    }

    private void setCategory(IndexableString category) {
        mCategory = category;
        mCategoryInput.setText(mCategory.getString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu would not be called, and the delete item would never
        // appear.
        setHasOptionsMenu(true);
    }

    private void setSubject(IndexableString subject) {
        // Unlike setCategory this does not write the input; onResume writes the subject text when
        // the form is shown again.
        mSubject = subject;
    }

    /**
     * Sets up the inputs with their default values, CategoryValueListener and
     * SubjectValueListener, the date picker, PosNegButtonListener and the ok
     * and cancel buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is a MainActivity, whose category and subject lists are used
        // throughout.
        mActivity = (MainActivity) getActivity();

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mActivity);

        mNotesInput = (EditText) mActivity
                .findViewById(R.id.add_transaction_notes);

        mCategoryListener = new CategoryValueListener();
        mCategoryInput = (EditText) mActivity.findViewById(R.id
                .add_transaction_category);
        // A null key listener blocks typing but keeps the field focusable, and focus is what opens
        // the list.
        mCategoryInput.setKeyListener(null);
        // The default category id is stored as a string preference, parsed to a long, and looked
        // up in the activity's category list; default_default_value is the fallback when the key
        // is unset.
        mCategoryInput.setText(dzik.moneymanager.frontend.Functions
                .getIndexableStringFromId(mActivity
                        .getCategories(),
                Long.parseLong(sharedPreferences.getString(mActivity.getString(
                        R.string.pref_key_default_category), mActivity
                        .getString(R.string.default_default_value)))).getString
                ());
        mCategoryInput.setOnFocusChangeListener(new View.OnFocusChangeListener
                () {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus opens the list; mCategoryListener is passed along so the pick
                // and any add, edit or delete come back here.
                if (b) {
                    Fragment fragment = ValuesListFragment.newInstance
                            (getString(R.string.add_category_title),
                                    getString(R.string
                                            .add_transaction_category_hint),
                                    mActivity.getCategories(), mCategoryListener,
                                    getString(R.string
                                            .add_category_fragment_title),
                                    getString(R.string
                                            .add_category_menu_item_delete),
                                    getString(R.string.edit_category_title));
                    mActivity.switchToFragment(fragment, true);
                }
            }
        });

        mSubjectListener = new SubjectValueListener();
        mSubjectInput = (EditText) mActivity.findViewById(R.id
                .add_transaction_subject);
        mSubjectInput.setKeyListener(null);
        mSubjectInput.setText(dzik.moneymanager.frontend.Functions
                .getIndexableStringFromId(mActivity
                        .getSubjects(),
                Long.parseLong(sharedPreferences.getString(mActivity.getString(
                        R.string.pref_key_default_subject), mActivity
                        .getString(R.string.default_default_value)))).getString
                ());
        mSubjectInput.setOnFocusChangeListener(new View.OnFocusChangeListener
                () {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Fragment fragment = ValuesListFragment.newInstance
                            (getString(R.string.add_subject_title),
                                    getString(R.string
                                            .add_transaction_subject_hint),
                                    mActivity.getSubjects(), mSubjectListener,
                                    getString(R.string
                                            .add_subject_fragment_title),
                                    getString(R.string
                                            .add_subject_menu_item_delete),
                                    getString(R.string.edit_subject_title));
                    mActivity.switchToFragment(fragment, true);
                }
            }
        });

        mMoneyInput = (EditText) mActivity.findViewById(R.id.add_account_money);

        mPosNegButton = (ToggleButton) mActivity.findViewById(R.id
                .button_positive_negative);

        mDateInput = (EditText) mActivity.findViewById(R.id
                .add_transaction_date);

        mDateInput.setText(Functions.formatDate(Calendar.getInstance()));
        mDateInput.setKeyListener(null);
        mDateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    DialogFragment newFragment = DatePickerFragment
                            .newInstance(mDateInput);
                    newFragment.show(getActivity().getSupportFragmentManager
                            (), "datePicker");
                    // Clearing focus lets a later tap gain focus again and reopen the picker.
                    mDateInput.clearFocus();
                }
            }
        });

        mPosNegButton.setOnCheckedChangeListener(new
                                                         PosNegButtonCheckedChangeListener());

        Button buttonOk = (Button) getView().findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked separately, so both errors can be shown together.
                if (TextUtils.isEmpty(mCategoryInput.getText().toString()) ||
                        TextUtils.isEmpty(mSubjectInput.getText().toString())) {
                    if (TextUtils.isEmpty(mCategoryInput.getText().toString())) {
                        mCategoryInput.setError(getString(R.string
                                .add_transaction_category_error));
                    }
                    if (TextUtils.isEmpty(mSubjectInput.getText().toString())) {
                        mSubjectInput.setError(getString(R.string
                                .add_transaction_subject_error));
                    }
                }
                else {
                    createTransaction(view);
                }
            }
        });

        Button buttonCancel = (Button) getView().findViewById(R.id
                .button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reuses the back logic and leaves only when nothing would be lost;
                // otherwise onBackPressed has already shown the prompt.
                if (onBackPressed()) {
                    mActivity.onBackPressedNoCheckForInterface();
                }
            }
        });

        // This runs after the defaults are set, so an edited transaction's values replace them.
        if (mOriginalTransaction != null) {
            setFields(mOriginalTransaction);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mCategoryInput.setOnTouchListener(null);
        mSubjectInput.setOnTouchListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // First the choice is checked against the activity's in-memory list and cleared if it is
        // gone there, which also skips the next block.
        if (mSubject != null) {
            boolean foundSubject = false;

            for (IndexableString entry : mActivity.getSubjects()) {
                if (mSubject.getId() == entry.getId()) {
                    foundSubject = true;
                    break;
                }
            }

            if (!foundSubject) {
                mSubject = null;
                mSubjectInput.setText("");
                mSubjectInput.setError(null);
            }
        }

        // A choice still in the list is then checked in the database and replaced by the default
        // if the row is gone.
        if (mSubject != null) {
            // If the subject was deleted, reset it to the default one.
            if (!DbHelper.getInstance(mActivity)
                    .hasSubject(mSubject.getId())) {
                setDefaultSubject();
            }

            // Writing the text here is how a subject picked in the list reaches the input, since
            // setSubject does not.
            mSubjectInput.setText(mSubject.getString());
            mSubjectInput.setError(null);
        }

        // The same two-step check as for the subject, applied to the category.
        if (mCategory != null) {
            boolean foundCategory = false;

            for (IndexableString entry : mActivity.getCategories()) {
                if (mCategory.getId() == entry.getId()) {
                    foundCategory = true;
                    break;
                }
            }

            if (!foundCategory) {
                mCategory = null;
                mCategoryInput.setText("");
                mCategoryInput.setError(null);
            }
        }

        if (mCategory != null) {
            // If the category was deleted, reset it to the default one.
            if (!DbHelper.getInstance(mActivity)
                    .hasCategory(mCategory.getId())) {
                setDefaultCategory();
            }

            mCategoryInput.setText(mCategory.getString());
            mCategoryInput.setError(null);
        }
    }

    /**
     * Sets the category to the default one stored in the SharedPreferences.
     */
    private void setDefaultCategory() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        mCategory = dzik.moneymanager.frontend.Functions
                .getIndexableStringFromId(mActivity.getCategories
                        (),
                Long.parseLong(sharedPreferences.getString(mActivity.getString(
                        R.string.pref_key_default_category), mActivity
                        .getString(R.string.default_default_value))));
    }

    /**
     * Sets the subject to the default one stored in the SharedPreferences.
     */
    private void setDefaultSubject() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        mSubject = dzik.moneymanager.frontend.Functions
                .getIndexableStringFromId(mActivity.getSubjects(),
                Long.parseLong(sharedPreferences.getString(mActivity.getString(
                        R.string.pref_key_default_subject), mActivity
                        .getString(R.string.default_default_value))));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public interface TransactionCreatedListener {
        public void fetchTransaction(Transaction transaction);
    }

    /**
     * This creates a DialogFragment for DatePickerDialog and updates the given
     * EditText's text to that date.
     */
    public static class DatePickerFragment
            extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Set by newInstance but not saved, so after a recreation it is null and onCreateDialog
         * looks the field up again.
         */
        EditText mDateInput;

        public DatePickerFragment() {

        }

        public static DatePickerFragment newInstance(EditText dateInput) {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.mDateInput = dateInput;
            return datePickerFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mDateInput == null) {
                // Recreated by the system: the input is the form's new date field
                mDateInput = (EditText) getActivity().findViewById(R.id.add_transaction_date);
            }
            // Use the date from the input as the default date in the picker
            final Calendar c = Functions.formatString(mDateInput.getText()
                    .toString());
            // Calendar.MONTH and DatePickerDialog both count months from zero, so the values pass
            // straight through.
            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH);
            final int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Write the chosen date into the input
            final Calendar c = Calendar.getInstance();
            // Only year, month and day are replaced; the time of day stays that of
            // Calendar.getInstance().
            c.set(year, month, day);
            mDateInput.setText(Functions.formatDate(c));
        }
    }

    /**
     * Handles fetching the category data to add transaction.
     */
    private class CategoryValueListener
            implements ValuesListFragment.ValueSelectedListener {
        private boolean mEditedValue = false;

        @Override
        public void fetchValue(IndexableString value) {
            // setCategory also writes the name into the input.
            setCategory(value);
        }

        /**
         * Inserts a category into the database.
         *
         * @param value - the name of the category
         */
        @Override
        public IndexableString addValueToDatabase(String value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            long id = dbWrapper.insertCategory(value);

            // The returned object pairs the new row id with the name, matching what the list
            // fragment displays.
            return new IndexableString(id, value);
        }

        /**
         * Updates a category in the database.
         *
         * @param value - category to edit
         */
        @Override
        public void editToDatabase(IndexableString value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            dbWrapper.updateCategory(value);
        }

        @Override
        public boolean isItSafeToDelete(final IndexableString value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            return dbWrapper.isItSafeToDeleteCategory(value.getId());
        }

        @Override
        public void notifyItemDeleted(IndexableString value) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            // The default is kept as a string preference, so it is parsed before comparing with
            // the deleted id.
            long defaultCategory = Long.parseLong(sharedPreferences.getString
                    (mActivity.getString(R.string.pref_key_default_category),
                            mActivity.getString(R.string.default_default_value)));
            // If the deleted item is the default category, reset the
            // default.
            if (value.getId() == defaultCategory) {
                // Resetting to default_default_value keeps later lookups from pointing at the
                // removed category.
                sharedPreferences.edit()
                        .putString(mActivity.getString(R.string
                                        .pref_key_default_category),
                                mActivity.getString(R.string
                                        .default_default_value)).apply();
            }
        }

        /**
         * Deletes a category from the database based on the id.
         *
         * @param value - category to delete
         */
        @Override
        public void deleteFromDatabase(IndexableString value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            dbWrapper.deleteCategory(value.getId());
        }
    }

    /**
     * Retrieves subject data for adding transaction.
     */
    private class SubjectValueListener
            implements ValuesListFragment.ValueSelectedListener {
        private boolean mEditedValue = false;

        @Override
        public void fetchValue(IndexableString value) {
            // Stores the pick only; the input is updated in onResume.
            setSubject(value);
        }

        /**
         * Inserts subject into database.
         *
         * @param value - the name of the subject to insert
         */
        @Override
        public IndexableString addValueToDatabase(String value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            // The id returned by insertSubject becomes the id of the new entry.
            long id = dbWrapper.insertSubject(value);

            return new IndexableString(id, value);
        }

        /**
         * Updates a subject in the database.
         *
         * @param value - subject to edit
         */
        @Override
        public void editToDatabase(IndexableString value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            dbWrapper.updateSubject(value);
        }

        @Override
        public boolean isItSafeToDelete(final IndexableString value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            return dbWrapper.isItSafeToDeleteSubject(value.getId());
        }

        @Override
        public void notifyItemDeleted(IndexableString value) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mActivity);
            // Parsed the same way as the category default before comparing with the deleted
            // subject's id.
            long defaultSubject = Long.parseLong(sharedPreferences.getString
                    (mActivity.getString(R.string.pref_key_default_subject),
                            mActivity.getString(R.string.default_default_value)));
            // If the deleted item is the default subject, reset the default.
            if (value.getId() == defaultSubject) {
                // Resetting to default_default_value keeps later lookups from pointing at the
                // removed subject.
                sharedPreferences.edit()
                        .putString(mActivity.getString(R.string
                                        .pref_key_default_subject),
                                mActivity.getString(R.string
                                        .default_default_value)).apply();
            }
        }

        /**
         * Deletes a subject from the database based on the id.
         *
         * @param value - subject to delete
         */
        @Override
        public void deleteFromDatabase(IndexableString value) {
            DbHelper dbWrapper = DbHelper.getInstance(getActivity());

            dbWrapper.deleteSubject(value.getId());
        }
    }

    /**
     * Runs after createTransaction has filled mMoney and mDate.
     */
    private class CreateTransactionTask extends AsyncTask<Void, Void, Void> {
        String mNotes;

        @Override
        protected Void doInBackground(Void... voids) {
            // Notes are read and trimmed here rather than in createTransaction.
            mNotes = dzik.moneymanager.frontend.Functions.getData(mNotesInput)
                    .trim();

            // An untouched category or subject becomes the preference default, so the transaction
            // never gets a null category or subject unless the default lookup returns one.
            if (mCategory == null) {
                setDefaultCategory();
            }

            if (mSubject == null) {
                setDefaultSubject();
            }

            mCreatedTransaction = new Transaction(mCategory, mSubject, mNotes,
                    mMoney, mDate);

            // An edit keeps the original id, so the transaction passed on replaces the original
            // rather than being a new one.
            if (mOriginalTransaction != null) {
                mCreatedTransaction.setId(mOriginalTransaction.getId());
            }

            // This is called from doInBackground, so the listener runs off the main thread.
            mTransactionListener.fetchTransaction(mCreatedTransaction);
            return null;
        }
    }
}
