/*
 * Shows one year as a heading with a nested list of that year's transaction groups. Each bind
 * builds a fresh TransactionGroupsRecyclerViewAdapter from the year's groups and passes it the
 * account, listeners, loader and this holder, so nested rows can call myNotifyDataSetChanged. That
 * call rebinds the whole outer list through the parent adapter, then refreshes the displayed money
 * when the main container shows an AccountFragment.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.years;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Year;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.fragment.main.AccountFragment;
import dzik.moneymanager.frontend.fragment.main.AddTransactionFragment;
import dzik.moneymanager.frontend.recyclerviewadapters.transactiongroups.TransactionGroupsRecyclerViewAdapter;
import dzik.moneymanager.frontend.recyclerviewadapters.transactions.TransactionsRecyclerViewAdapter;

public class YearsHolder extends RecyclerView.ViewHolder {
    private TextView mYear;
    private RecyclerView mRecyclerView;
    private TransactionGroupsRecyclerViewAdapter mRecyclerViewAdapter;
    private Context mContext;
    private Account mAccount;
    private AddTransactionFragment.TransactionCreatedListener mListener;
    private TransactionsRecyclerViewAdapter.ItemSelectedListener mItemSelectedListener;
    private YearsRecyclerViewAdapter mParentAdapter;
    private DbHelper.LoadTransactionsHelper mLoadTransactionsHelper;

    public YearsHolder(View itemView, Context context, Account account, AddTransactionFragment.TransactionCreatedListener listener,
                       TransactionsRecyclerViewAdapter.ItemSelectedListener itemSelectedListener,
                       YearsRecyclerViewAdapter adapter, DbHelper.LoadTransactionsHelper loadTransactionsHelper) {
        super(itemView);
        mYear = (TextView) itemView.findViewById(R.id.year_name);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.year_recycler_view);
        // The nested list sits inside the scrolling outer list. Disabling nested scrolling leaves
        // scroll gestures to the outer list.
        mRecyclerView.setNestedScrollingEnabled(false);
        mContext = context;
        // A RecyclerView draws nothing without a layout manager. It is set once here because the
        // holder is reused across binds.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAccount = account;
        mListener = listener;
        mItemSelectedListener = itemSelectedListener;
        mParentAdapter = adapter;
        mLoadTransactionsHelper = loadTransactionsHelper;
    }

    public void bind(Year year) {
        // The Calendar.YEAR field is turned into a plain decimal string with no grouping
        // separators.
        String yearStr = Integer.toString(year.getDate().get(Calendar.YEAR));
        mYear.setText(yearStr);
        // A new adapter is built on each bind because a recycled holder may have shown another
        // year; keeping the old one would show that year's groups.
        mRecyclerViewAdapter = new TransactionGroupsRecyclerViewAdapter(mContext, year.getTransactionGroups(),
                mAccount, mListener, mItemSelectedListener, this, mLoadTransactionsHelper);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    /**
     * Expects mContext to be a MainActivity; any other context throws ClassCastException at the
     * cast below. notifyDataSetChanged rebinds every year, so each year gets a new nested adapter.
     */
    public void myNotifyDataSetChanged(){
        mParentAdapter.notifyDataSetChanged();
        // updateMoney runs only when the fragment in the main container is an AccountFragment.
        // Otherwise only the list is refreshed.
        if (((MainActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof AccountFragment){
            ((AccountFragment)((MainActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.container_main)).updateMoney();
        }
    }
}
