/*
 * Lists the day groups of one account as TransactionGroupsHolder cards and passes each card the
 * shared selection listener, the transaction-created listener and the load helper. Cards slide in
 * from the left the first time a position further down is bound. Change notifications from cards
 * are forwarded up to the YearsHolder that owns this list.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.transactiongroups;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.TransactionGroup;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.fragment.main.AddTransactionFragment;
import dzik.moneymanager.frontend.recyclerviewadapters.transactions.TransactionsRecyclerViewAdapter;
import dzik.moneymanager.frontend.recyclerviewadapters.years.YearsHolder;

import java.util.List;

public class TransactionGroupsRecyclerViewAdapter extends RecyclerView.Adapter<TransactionGroupsHolder> {
    private List<TransactionGroup> mTransactionGroupsList;
    private Context mContext;
    private Account mAccount;
    private AddTransactionFragment.TransactionCreatedListener mListener;
    private TransactionsRecyclerViewAdapter.ItemSelectedListener mItemSelectedListener;
    /**
     * Highest position animated so far; the value -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;
    private YearsHolder mParentHolder;
    private DbHelper.LoadTransactionsHelper mLoadTransactionsHelper;

    public TransactionGroupsRecyclerViewAdapter(Context context, List<TransactionGroup> itemList, Account account, AddTransactionFragment.TransactionCreatedListener listener, TransactionsRecyclerViewAdapter.ItemSelectedListener itemSelectedListener, YearsHolder parentHolder, DbHelper.LoadTransactionsHelper loadTransactionsHelper) {
        mTransactionGroupsList = itemList;
        mContext = context;
        mAccount = account;
        mListener = listener;
        mItemSelectedListener = itemSelectedListener;
        mParentHolder = parentHolder;
        mLoadTransactionsHelper = loadTransactionsHelper;
    }

    @Override
    public TransactionGroupsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_group_card, parent, false);
        // The account id is read once per created holder, so all cards of this adapter share one
        // account.
        TransactionGroupsHolder tgh = new TransactionGroupsHolder(layoutView, mContext, mItemSelectedListener, mAccount.getId(), this, mLoadTransactionsHelper);
        return tgh;
    }

    @Override
    public void onBindViewHolder(TransactionGroupsHolder holder, final int position) {
        // Binding rebuilds the card's child adapters every time, so each rebind redraws that day's
        // transactions and images.
        holder.bind(mTransactionGroupsList.get(position), mAccount, mListener);
        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Only a position past lastPosition animates. Binding 0, 1 and 2 slides each one in, while
        // rebinding 1 after scrolling back does not, and notifyDataSetChanged never resets the
        // counter.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mTransactionGroupsList.size();
    }

    public void myNotifyDataSetChanged() {
        // Only forwards upward; TransactionGroupsHolder calls this and then notifies this adapter
        // itself.
        mParentHolder.myNotifyDataSetChanged();
    }
}
