/*
 * Adapts a list of transactions to RecyclerView rows. Each row is inflated from the transaction
 * item layout into a TransactionsHolder and bound with the shared account and click listener. The
 * adapter keeps the caller's list reference, so changes to that list appear only after the caller
 * notifies the adapter.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.transactions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Transaction;

import java.util.List;

public class TransactionsRecyclerViewAdapter extends RecyclerView.Adapter<TransactionsHolder> {
    private List<Transaction> mTransactionsList;
    private Context mContext;
    private Account mAccount;
    private final OnItemClickListener mListener;


    public TransactionsRecyclerViewAdapter(Context context, List<Transaction> itemList, Account account, OnItemClickListener listener) {
        this.mTransactionsList = itemList;
        this.mContext = context;
        this.mAccount = account;
        this.mListener = listener;
    }

    @Override
    public TransactionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the layout params resolve.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
        TransactionsHolder th = new TransactionsHolder(layoutView, mContext);
        return th;
    }

    @Override
    public void onBindViewHolder(TransactionsHolder holder, int position) {
        // Every row is bound with the same account, so all amounts use that account's currency.
        holder.bind(mTransactionsList.get(position), mAccount, mListener);
    }

    @Override
    public int getItemCount() {
        return this.mTransactionsList.size();
    }

    /**
     * Linear search by reference identity, not equals, so only the same object instance matches.
     * It returns -1 when the transaction is absent, including when an equal but distinct object is
     * passed.
     */
    public int getPos(Transaction transaction){
        for (int i = 0; i<mTransactionsList.size(); i++) {
            if (mTransactionsList.get(i) == transaction) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Implemented by the owner. A short click and a long press each report the bound transaction.
     */
    public interface OnItemClickListener {
        void onItemClick(Transaction item);
        void onLongItemClick(Transaction item);
    }

    public interface ItemSelectedListener {
        boolean isAnyItemSelected();
        void select(Transaction transaction);
        void deselect(Transaction transaction);
    }
}
