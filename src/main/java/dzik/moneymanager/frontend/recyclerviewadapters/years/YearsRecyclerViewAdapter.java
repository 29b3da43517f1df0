/*
 * Adapts a list of years to RecyclerView rows, each one a YearsHolder with its own nested list.
 * The adapter passes the account, both listeners, the transaction loader and itself to every
 * holder, so any holder can make the whole list rebind. loadMoreYears asks RecyclerView to rebind
 * the years from mFullyLoadedYears to the end of the list.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.years;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Year;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.fragment.main.AddTransactionFragment;
import dzik.moneymanager.frontend.recyclerviewadapters.transactions.TransactionsRecyclerViewAdapter;

import java.util.List;

public class YearsRecyclerViewAdapter extends RecyclerView.Adapter<YearsHolder> {
    private int lastPosition = -1;
    private List<Year> mYearList;
    private Context mContext;
    private Account mAccount;
    private AddTransactionFragment.TransactionCreatedListener mListener;
    private TransactionsRecyclerViewAdapter.ItemSelectedListener mItemSelectedListener;
    private DbHelper.LoadTransactionsHelper mLoadTransactionsHelper;

    public YearsRecyclerViewAdapter(Context context, List<Year> itemList, Account account, AddTransactionFragment.TransactionCreatedListener listener,
                                    TransactionsRecyclerViewAdapter.ItemSelectedListener itemSelectedListener,
                                    DbHelper.LoadTransactionsHelper loadTransactionsHelper) {
        // The caller's list is kept by reference, so item counts and bindings follow later changes
        // made to it.
        this.mYearList = itemList;
        this.mContext = context;
        mAccount = account;
        mListener = listener;
        mItemSelectedListener = itemSelectedListener;
        mLoadTransactionsHelper = loadTransactionsHelper;
    }

    @Override
    public YearsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.year_item, parent, false);
        // Passing this lets the holder call notifyDataSetChanged on the adapter that owns it.
        YearsHolder yh = new YearsHolder(layoutView, mContext, mAccount, mListener, mItemSelectedListener, this, mLoadTransactionsHelper);
        return yh;
    }


    @Override
    public void onBindViewHolder(YearsHolder holder, int position) {
        // Binding rebuilds the year's nested adapter, so every rebind of a position also refreshes
        // that year's groups.
        holder.bind(mYearList.get(position));
    }

    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mYearList.size();
    }

    public void loadMoreYears(){
        // The range runs from mFullyLoadedYears to the end of the list. With 5 years and 2 fully
        // loaded, positions 2, 3 and 4 are rebound; with 0, every year is rebound.
        notifyItemRangeChanged(mFullyLoadedYears, mYearList.size()-mFullyLoadedYears);
    }

    private byte mPage;
    private int mLoadedTransactionGroups;
    private int mLimitAdd;
    /**
     * First position that loadMoreYears rebinds. Years below it keep their current binding.
     */
    private int mFullyLoadedYears;
    private int mCurrentYearLoadedTransactionGroups;
}
