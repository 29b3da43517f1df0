/*
 * Renders one account row in the accounts list and runs the confirm-then-delete flow for that
 * account. bind fills in the name and total money, sends row taps to the adapter's listener, and
 * shows or hides a delete icon. Tapping the icon stores the account in mAccountToDelete and opens
 * a titled dialog. A positive answer starts DeleteAccountTask, which edits the activity's account
 * list and list orders on the UI thread, deletes the database row in the background, then shows a
 * toast. The hosting Activity must be a MainActivity, because the code casts to it for the
 * fragment manager and the account list.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.accounts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.Functions;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.dialog.BasicDialog;
import dzik.moneymanager.frontend.dialog.TitledDialog;

public class AccountsHolder extends RecyclerView.ViewHolder implements BasicDialog.YouSureDialogListener {

    /**
     * Tag the confirmation dialog is shown under; onDialogPositiveClick compares the returned
     * dialog's tag with it to tell which action was confirmed.
     */
    private final String DELETE_ACCOUNT_DIALOG_TAG = "DeleteAccountDialog";
    private TextView mAccountName;
    private TextView mAccountMoney;
    private ImageView mDeleteAccount;

    private Activity mActivity;
    private AccountsRecyclerViewAdapter mAdapter;
    /**
     * Set when the delete icon is tapped and read later, when the dialog reports a positive click,
     * so the two steps share it across the dialog round trip.
     */
    private Account mAccountToDelete;

    public AccountsHolder(View itemView, AccountsRecyclerViewAdapter adapter, Activity activity) {
        super(itemView);

        mAccountName = (TextView) itemView.findViewById(R.id.account_name);
        mAccountMoney = (TextView) itemView.findViewById(R.id.account_money);
        mDeleteAccount = (ImageView) itemView.findViewById(R.id.delete_account_button);

        mAdapter = adapter;
        mActivity = activity;
    }

    /**
     * Click listeners are attached on every bind because holders are recycled, so each listener
     * must capture the account now bound to this row.
     */
    public void bind(final Account account, final AccountsRecyclerViewAdapter.OnItemClickListener listener, boolean showDeleteButtons) {

        String name = account.getName();
        mAccountName.setText(name);
        Functions.setMoneyInTextView(mAccountMoney, account.getAllMoney(), account.getCurrency().getString());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(account);
            }
        });

        // When delete buttons are off, the icon is set to GONE rather than having its listener
        // removed, so a listener from an earlier bind stays attached but cannot be tapped.
        if(showDeleteButtons) {
            mDeleteAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAccountToDelete = account;
                    showDeletePrompt();
                }
            });
            mDeleteAccount.setVisibility(View.VISIBLE);
        } else {
            mDeleteAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

        // Only a dialog carrying the delete tag starts deletion; any other tag falls through and
        // does nothing.
        switch (dialog.getTag()) {
            case DELETE_ACCOUNT_DIALOG_TAG:
                new DeleteAccountTask(mAccountToDelete).execute();
                break;
        }
    }

    /**
     * Declining the prompt leaves both the list and the database unchanged.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * The dialog gets this holder as its listener, so the answer comes back to
     * onDialogPositiveClick on the same holder that opened it.
     */
    private void showDeletePrompt() {

        String message = mActivity.getString(R.string.delete_account_dialog_message);
        String positive = mActivity.getString(R.string.delete_dialog_positive);
        String negative = mActivity.getString(R.string.delete_dialog_negative);
        String title = mActivity.getString(R.string.delete_account_dialog_title);
        DialogFragment dialog = TitledDialog.newInstance(message, positive, negative, title);
        ((TitledDialog) dialog).setListener(this);
        dialog.show(((MainActivity)mActivity).getSupportFragmentManager(), DELETE_ACCOUNT_DIALOG_TAG);
    }

    /**
     * Runs the deletion in three phases: list edits in onPreExecute on the UI thread, the database
     * delete off the UI thread, and the toast back on the UI thread.
     */
    private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {

        private Account mAccount;

        public DeleteAccountTask(Account account) {

            mAccount = account;
        }

        /**
         * The account is removed from the on-screen list, and the adapter refreshed, before the
         * database delete begins, so the row vanishes at once.
         */
        @Override
        protected void onPreExecute() {

            ((MainActivity)mActivity).getAccounts().remove(mAccount);
            mAdapter.notifyDataSetChanged();

            //on the main thread, where the shown accounts are also dragged
            DbHelper helper = DbHelper.getInstance(mActivity);

            //we decrease account order list of all accounts after deleted item and update it
            for(int i = 0; i < ((MainActivity) mActivity).getAccounts().size(); ++i) {

                // Finds the first remaining account whose order is above the deleted one, then
                // decrements it and every later account and saves each. Example: orders 0,1,2,3
                // with 1 deleted leave 0,2,3; index 1 holds 2, so indexes 1 and 2 become 1 and 2,
                // giving 0,1,2.
                if (((MainActivity)mActivity).getAccounts().get(i).getListOrder() > mAccount.getListOrder()) {

                    for (int j = i; j < ((MainActivity) mActivity).getAccounts().size(); ++j) {

                        ((MainActivity) mActivity).getAccounts().get(j).setListOrder(((MainActivity) mActivity).getAccounts().get(j).getListOrder() - 1);
                        helper.updateAccountListOrder( ((MainActivity) mActivity).getAccounts().get(j) );
                    }

                    // Renumbering covers the rest of the list in one pass, so the outer search
                    // stops after the first match.
                    break;
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Only the account row is deleted here; the list-order updates were already written in
            // onPreExecute.
            DbHelper helper = DbHelper.getInstance(mActivity);

            helper.deleteAccount(mAccount);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The toast uses the account's name, captured when the task was built, because the
            // account is no longer in the list.
            Context context = mActivity.getApplicationContext();
            String text = mActivity.getString(R.string.delete_toast) + " " + mAccount.getName();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }
}
