/*
 * Shows a form that creates an account, or prefills it from an existing account when built with
 * newEditInstance. The currency field cannot be typed into. Focusing it opens a ValuesListFragment
 * with this fragment as its ValueSelectedListener, which then calls back to pick, add, edit or
 * delete currencies. onResume later checks the chosen currency against the activity's list and the
 * database. The OK button builds a signed, two-decimal starting amount and runs CreateAccountTask,
 * which hands the new Account to the AccountCreatedListener, then leaves the screen. Back and
 * Cancel first ask for confirmation through a BasicDialog when any field holds data.
 */
package dzik.moneymanager.frontend.fragment.main;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.Functions;
import dzik.moneymanager.frontend.PosNegButtonCheckedChangeListener;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.dialog.BasicDialog;

import java.math.BigDecimal;

/**
 * {@link Fragment} subclass.
 * Use the {@link AddAccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddAccountFragment extends Fragment implements BasicDialog.YouSureDialogListener,
        Title, OnBackPressed, ValuesListFragment.ValueSelectedListener {

    /**
     * fetchAccount is called from CreateAccountTask.doInBackground, so implementations run on a
     * worker thread, not the UI thread.
     */
    public interface AccountCreatedListener {
        void fetchAccount(Account account);
    }

    private EditText mNameInput;
    private EditText mCurrencyInput;
    private EditText mMoneyInput;
    private MainActivity mActivity;

    /**
     * Set only by newEditInstance; when non-null, onActivityCreated prefills the form from it.
     */
    private Account mOriginalAccount;

    private OnFragmentInteractionListener mListener;
    private AccountCreatedListener mAccountListener;

    private String mTitle;
    private static final String DIALOG_TAG = "BasicDialog";
    private ToggleButton mPosNegButton;

    /**
     * Written by createAccount just before the task starts and read inside the task.
     */
    private BigDecimal mStartingMoney;
    /**
     * Stays null until the user picks a currency, setFields copies one, or the task falls back to
     * the default. Only a non-null value counts as a choice.
     */
    private IndexableString mCurrency;
    private Account mCreatedAccount;
    private boolean mEditedValue = false;

    /** Default constructor required by the system */
    public AddAccountFragment() {}

    /**
     * @return A new instance of fragment AddAccountFragment.
     */
    public static AddAccountFragment newInstance(AccountCreatedListener listener) {
        AddAccountFragment fragment = new AddAccountFragment();
        // The listener is kept in a field, not in the arguments bundle.
        fragment.setListener(listener);
        return fragment;
    }

    public static AddAccountFragment newEditInstance(AccountCreatedListener listener, Account account) {
        AddAccountFragment fragment = newInstance(listener);
        // Fields are not filled here because the views do not exist yet; setFields runs later in
        // onActivityCreated.
        fragment.mOriginalAccount = account;
        return fragment;
    }

    /**
     * A currency already picked through fetchValue wins over the account's own. A negative amount
     * is shown as its absolute value with the sign toggle checked: for example, -12.50 checks the
     * toggle and shows "12.50".
     */
    private void setFields(Account account) {
        mNameInput.setText(account.getName());
        if (mCurrency == null) {
            mCurrency = account.getCurrency();
        }
        mCurrencyInput.setText(mCurrency.getString());
        if (account.getStartingMoney().floatValue() < 0) {
            mPosNegButton.setChecked(true);
        }
        mMoneyInput.setText(account.getStartingMoney().abs().toString());
    }

    public void setListener(AccountCreatedListener listener) {
        mAccountListener = listener;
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
        // Returns false when the confirmation dialog was shown; the caller must then stay on the
        // screen.
        boolean canLeave =  true;
        if (!areFieldsEmpty()) {
            showYouSureDialog();
            canLeave = false;
        }
        return canLeave;
    }

    /**
    * @param v view
    */
    public void createAccount(View v) {
        // Rounds half-up to two decimals before applying the sign: "10.005" becomes 10.01, and
        // with the toggle checked, -10.01. Text that is not a number makes the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal startingMoney = new BigDecimal(Functions.getData(mMoneyInput)).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (mPosNegButton.isChecked()) {
            startingMoney = startingMoney.negate();
        }
        mStartingMoney = startingMoney;

        // Runs asynchronously, so the next line leaves the screen without waiting for the account
        // to be built.
        new CreateAccountTask().execute();

        // Skips the onBackPressed confirmation, since the form is being submitted.
        mActivity.onBackPressedNoCheckForInterface();
    }

    @Override
    public void fetchValue(IndexableString string) {
        // Only stored here; the name is shown by onResume when this fragment becomes visible
        // again.
        mCurrency = string;
    }

    @Override
    public IndexableString addValueToDatabase(String string) {
        DbHelper dbh = DbHelper.getInstance(getActivity());
        // The new row id is paired with the entered name so the list can show and reference it at
        // once.
        long id = dbh.insertCurrency(string);
        return  new IndexableString(id, string);
    }

    @Override
    public boolean isItSafeToDelete(IndexableString indexableString) {
        // A currency used by any account in the activity's list, compared by id, cannot be
        // deleted.
        for (Account a : ((MainActivity)getActivity()).getAccounts()) {
            if (a.getCurrency().getId() == indexableString.getId()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyItemDeleted(IndexableString indexableString) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The default-currency preference holds an id string. If that id was just deleted, it is
        // reset to the default value so later lookups do not point at a missing row.
        long defaultCur = Long.parseLong(sp.getString(mActivity.getString(R.string.pref_key_default_currency), mActivity.getString(R.string.default_default_value)));
        if (indexableString.getId() == defaultCur) {
            sp.edit().putString(mActivity.getString(R.string.pref_key_default_currency), mActivity.getString(R.string.default_default_value)).apply();
        }
    }

    @Override
    public void deleteFromDatabase(IndexableString indexableString) {
        DbHelper dbh = DbHelper.getInstance(getActivity());
        dbh.deleteCurrency(indexableString.getId());
    }

    @Override
    public void editToDatabase(IndexableString indexableString) {
        DbHelper dbh = DbHelper.getInstance(getActivity());
        dbh.updateCurrency(indexableString);
    }

    private void setDefaultCurrency() {
        // fetch default currency
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Resolves the stored preference id against the activity's currency list; any value left
        // in the preference must parse as a long.
        mCurrency = Functions.getIndexableStringFromId(mActivity.getCurrencies(),
                Long.parseLong(sp.getString(mActivity.getString(R.string.pref_key_default_currency),
                        mActivity.getString(R.string.default_default_value))));
    }

    /**
     * The default currency name shown in the field does not count, because mCurrency stays null
     * until something is picked.
     */
    private boolean areFieldsEmpty() {
        // the currency counts once picked: the field starts with the default one
        return Functions.isEditTextEmpty(mNameInput) &&
                mCurrency == null &&
                Functions.isEditTextEmpty(mMoneyInput);
    }

    /* dialog confirming leaving the screen */
    public void showYouSureDialog() {
        // The no-argument instance uses the default message and buttons. BasicDialog.onAttach then
        // finds this fragment in the main container and uses it as its listener.
        DialogFragment dialog = BasicDialog.newInstance();
        dialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // leave the screen without asking again
        ((MainActivity)getActivity()).onBackPressedNoCheckForInterface();
    }

    /**
     * Nothing to do: the dialog dismisses itself and the form stays as it was.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_account, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, otherwise attaching throws.
        if (context instanceof AddAccountFragment.OnFragmentInteractionListener) {
            mListener = (AddAccountFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Later callbacks that use mActivity, such as createAccount and notifyItemDeleted, depend
        // on this assignment having run.
        mActivity = (MainActivity)getActivity();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // set text fields to default or passed values
        mNameInput = (EditText) mActivity.findViewById(R.id.add_account_name);
        mCurrencyInput = (EditText) mActivity.findViewById(R.id.add_account_currency);
        // A null key listener blocks typing, so the field only ever holds text set by code.
        mCurrencyInput.setKeyListener(null);
        // Shows the default currency's name while mCurrency stays null.
        mCurrencyInput.setText(Functions.getIndexableStringFromId(mActivity.getCurrencies(),
                Long.parseLong(sp.getString(mActivity.getString(R.string.pref_key_default_currency),
                        mActivity.getString(R.string.default_default_value)))).getString());
        // Captured because inside the anonymous listener `this` refers to the listener, not the
        // fragment.
        final AddAccountFragment fragment = this;
        mCurrencyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The callback object passed in is this fragment, so choices and edits in the list
                // come back through the ValueSelectedListener methods.
                if (hasFocus) {
                    ValuesListFragment currenciesFragment = ValuesListFragment.newInstance(getString(R.string.add_currency_title),
                            getString(R.string.add_account_currency_hint), mActivity.getCurrencies(), fragment,
                            getString(R.string.add_currency_fragment_title), getString(R.string.add_currency_menu_item_delete),
                            getString(R.string.edit_currency_title));
                    mActivity.switchToFragment(currenciesFragment, true);
                }
            }
        });
        mMoneyInput = (EditText) mActivity.findViewById(R.id.add_account_money);

        // set toggle button
        mPosNegButton = (ToggleButton) mActivity.findViewById(R.id.button_positive_negative);
        mPosNegButton.setOnCheckedChangeListener(new PosNegButtonCheckedChangeListener());

        // set create button
        Button buttonOk = (Button) getView().findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field can be empty after onResume clears it because the chosen currency was
                // removed.
                if (TextUtils.isEmpty(mCurrencyInput.getText().toString())) {
                    mCurrencyInput.setError(getString(R.string.add_account_currency_error));
                } else {
                    createAccount(v);
                }
            }
        });

        // set cancel button to behave the same way as back button from Android OS
        Button buttonCancel = (Button) getView().findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed returns true only when the fields are empty; otherwise the
                // dialog's positive button does the leaving.
                if (onBackPressed()) {
                    mActivity.onBackPressedNoCheckForInterface();
                }
            }
        });

        // Runs after the defaults are set, so an edited account's values replace the default
        // currency text.
        if (mOriginalAccount != null) {
            setFields(mOriginalAccount);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // clear leftover listener
        mCurrencyInput.setOnTouchListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chosen currency may have been deleted in the list screen. If its id is not in the
        // activity's list, the choice and the field text are dropped.
        if (mCurrency != null) {
            boolean hasIt = false;
            for (IndexableString string : mActivity.getCurrencies()) {
                if (mCurrency.getId() == string.getId()) {
                    hasIt = true;
                    break;
                }
            }
            if (!hasIt) {
                mCurrency = null;
                mCurrencyInput.setText("");
                mCurrencyInput.setError(null);
            }
        }
        // A second check against the database: if the row is gone there, the default currency
        // replaces it before its name is shown.
        if (mCurrency != null) {
            DbHelper dbh = DbHelper.getInstance(mActivity);
            if (!dbh.hasCurrency(mCurrency.getId())) {
                setDefaultCurrency();
            }
            mCurrencyInput.setText(mCurrency.getString());
            mCurrencyInput.setError(null);
        }
        if (mEditedValue) {
        }
    }

    private class CreateAccountTask extends AsyncTask<Void, Void, Void> {

        String mName;

        @Override
        protected Void doInBackground(Void... params) {

            // Reads the EditText from the worker thread.
            mName = Functions.getData(mNameInput);

            // With no currency chosen, the account uses the default from preferences.
            if (mCurrency == null) {
                // set default currency
                setDefaultCurrency();
            }

            // create account
            mCreatedAccount = new Account(mName, mCurrency, mStartingMoney, 0, new BigDecimal(0), new BigDecimal(0));
            // Invoked on the background thread, right after the account is built.
            mAccountListener.fetchAccount(mCreatedAccount);

            return null;
        }

    }

}
