/*
 * Displays one transaction row in a list. bind fills the category, subject, amount and notes
 * views, colours the row from the transaction's selected flag, and routes taps and long presses to
 * the adapter's listener. The holder keeps the last bound transaction, so getSelected, setSelected
 * and the two look methods read or write that transaction's flag and must only run after bind. The
 * look methods change the background and also store the flag, which keeps the model and the row
 * colour in step.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.transactions;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.frontend.Functions;

public class TransactionsHolder extends RecyclerView.ViewHolder {
    private TextView mCategory, mSubject, mMoney, mNotes;
    private View mItemView;
    private Context mContext;
    /**
     * Set by bind. It is null until the first bind and is replaced each time RecyclerView reuses
     * this holder for another row.
     */
    private Transaction mTransaction;

    public TransactionsHolder(View itemView, Context context) {
        super(itemView);
        mItemView = itemView;
        mContext = context;
        mCategory = (TextView) itemView.findViewById(R.id.transaction_category);
        mSubject = (TextView) itemView.findViewById(R.id.transaction_payee);
        mMoney = (TextView) itemView.findViewById(R.id.transaction_money);
        mNotes = (TextView) itemView.findViewById(R.id.transaction_notes);
    }

    public void bind(final Transaction transaction, final Account account,
                     final TransactionsRecyclerViewAdapter.OnItemClickListener listener) {
        // The amount is formatted with the account's currency, not a currency taken from the
        // transaction.
        Functions.setMoneyInTextView(mMoney, transaction.getMoney(), account.getCurrency().getString());
        mCategory.setText(transaction.getCategory().getString());
        mSubject.setText(transaction.getSubject().getString());
        mNotes.setText(transaction.getNotes());
        // GONE rather than INVISIBLE, so an empty note takes no row height. The else branch is
        // needed because a reused holder may have hidden this view for an earlier row.
        if (mNotes.getText().equals("")) {
            mNotes.setVisibility(View.GONE);
        } else {
            mNotes.setVisibility(View.VISIBLE);
        }
        mTransaction = transaction;
        // Reapplied on every bind because a recycled view keeps the background colour of the row
        // it showed before.
        if (mTransaction.getSelected()){
            setLookAsSelected();
        } else {
            setLookAsDeselected();
        }
        // The listeners are replaced on each bind and capture this call's transaction, so a click
        // always reports the row currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(transaction);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongItemClick(transaction);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }

    public boolean getSelected() {
        return mTransaction.getSelected();
    }

    public void setSelected(boolean arg) {
        mTransaction.setSelected(arg);
    }

    public void setLookAsSelected() {
        setSelected(true);
        mItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.itemSelectedBackground));
    }

    public void setLookAsDeselected() {
        setSelected(false);
        mItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.itemNotSelectedBackground));
    }

}
