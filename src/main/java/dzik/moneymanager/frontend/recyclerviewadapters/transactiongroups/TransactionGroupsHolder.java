/*
 * Renders one day's card: a header with the date and the day's money total, a nested vertical list
 * of that day's transactions and a horizontal strip of its images. Each bind builds fresh child
 * adapters for the group, so a recycled card never keeps another day's rows. Tapping a transaction
 * either toggles its selection, when the shared selection listener reports that something is
 * selected, or opens it for editing in MainActivity; a long press always toggles selection.
 * Preferences decide whether the image strip starts open and whether the body starts collapsed,
 * and data changes travel back up through the parent adapter.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.transactiongroups;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Transaction;
import dzik.moneymanager.backend.TransactionGroup;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.Functions;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.fragment.main.AccountFragment;
import dzik.moneymanager.frontend.fragment.main.AddTransactionFragment;
import dzik.moneymanager.frontend.recyclerviewadapters.images.ImagesRecyclerViewAdapter;
import dzik.moneymanager.frontend.recyclerviewadapters.transactions.TransactionsHolder;
import dzik.moneymanager.frontend.recyclerviewadapters.transactions.TransactionsRecyclerViewAdapter;

import java.util.Calendar;

public class TransactionGroupsHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private TextView mDate;
    private TextView mMoney;
    private RecyclerView mRecyclerViewImages;
    private RecyclerView mRecyclerViewTransactions;
    private TransactionsRecyclerViewAdapter mRecyclerViewTransactionsAdapter;
    private ImagesRecyclerViewAdapter mRecyclerViewImagesAdapter;
    private View mRecyclerViewLine;
    private ToggleButton mButton;
    private RelativeLayout mHeader;
    private RelativeLayout mBody;
    private TransactionsRecyclerViewAdapter.ItemSelectedListener mItemSelectedListener;
    private long mAccountId;
    private TransactionGroupsRecyclerViewAdapter mParentAdapter;
    private DbHelper.LoadTransactionsHelper mLoadTransactionsHelper;

    /**
     * Expects context to be a MainActivity, because bind casts it to get the locale and to switch
     * fragments.
     */
    public TransactionGroupsHolder(View itemView, Context context, TransactionsRecyclerViewAdapter.ItemSelectedListener itemSelectedListener, long accountId, TransactionGroupsRecyclerViewAdapter adapter, DbHelper.LoadTransactionsHelper loadTransactionsHelper) {
        super(itemView);
        mContext = context;
        mDate = (TextView) itemView.findViewById(R.id.transaction_group_card_date);
        mMoney = (TextView) itemView.findViewById(R.id.transaction_group_card_money);
        mRecyclerViewImages = (RecyclerView) itemView.findViewById(R.id.transaction_group_card_images_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewImages.setLayoutManager(manager);
        // Both inner lists have nested scrolling turned off, which leaves scroll gestures to the
        // enclosing list.
        mRecyclerViewImages.setNestedScrollingEnabled(false);
        mRecyclerViewTransactions = (RecyclerView) itemView.findViewById(R.id.transaction_group_card_transactions_recycler_view);
        mRecyclerViewTransactions.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerViewTransactions.setNestedScrollingEnabled(false);
        mRecyclerViewLine = itemView.findViewById(R.id.transaction_group_card_toggle_button_line);
        mButton = (ToggleButton) itemView.findViewById(R.id.transaction_group_card_images_toggle_button);
        // On API 19 only, the toggle's on and off texts are set in code rather than taken from the
        // layout.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mButton.setTextOff("\u25bc");
            mButton.setTextOn("\u25b2");
        }
        mHeader = (RelativeLayout) itemView.findViewById(R.id.transaction_group_card_header);
        mBody = (RelativeLayout) itemView.findViewById(R.id.transaction_group_card_body);
        mItemSelectedListener = itemSelectedListener;
        mAccountId = accountId;
        mParentAdapter = adapter;
        mLoadTransactionsHelper = loadTransactionsHelper;
    }

    public void bind(final TransactionGroup group, final Account account, final AddTransactionFragment.TransactionCreatedListener transactionCreatedListener) {
        // Builds a label such as "5 March" from the day of month plus the long month name in
        // MainActivity's current locale.
        String date = group.getDate().get(Calendar.DAY_OF_MONTH) + " " + group.getDate().getDisplayName(Calendar.MONTH, Calendar.LONG, ((MainActivity) mContext).getCurrentLocale());

        mDate.setText(date);
        Functions.setMoneyInTextView(mMoney, group.getMoney(), account.getCurrency().getString());
        // A new transactions adapter on each bind ties the click handlers below to this group's
        // list and to this card's RecyclerView.
        mRecyclerViewTransactionsAdapter = new TransactionsRecyclerViewAdapter(mContext, group.getTransactions(), account, new TransactionsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Transaction transaction) {
                // When anything is already selected, a tap adds to or removes from the selection
                // instead of opening the editor.
                if (mItemSelectedListener.isAnyItemSelected())
                    setSelection(transaction);
                else {
                    // The cast requires the fragment currently in container_main to be an
                    // AccountFragment; the edit fragment receives it together with the
                    // transaction.
                    AddTransactionFragment fragment = AddTransactionFragment.newEditInstance(transactionCreatedListener, transaction, (AccountFragment) ((MainActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.container_main));
                    fragment.setTitle(mContext.getString(R.string.edit_transaction_title));
                    ((MainActivity) mContext).switchToFragment(fragment, true);
                }
            }

            @Override
            public void onLongItemClick(Transaction transaction) {
                setSelection(transaction);
            }

            private void setSelection(Transaction transaction) {
                // Looks up the visible holder by the transaction's adapter position; the holder's
                // own selected flag, not the listener, decides whether this is a select or a
                // deselect.
                TransactionsHolder holder = (TransactionsHolder) mRecyclerViewTransactions.findViewHolderForAdapterPosition(mRecyclerViewTransactionsAdapter.getPos(transaction));
                if (!holder.getSelected()) {
                    mItemSelectedListener.select(transaction);
                    holder.setLookAsSelected();
                } else {
                    mItemSelectedListener.deselect(transaction);
                    holder.setLookAsDeselected();
                }
            }
        });
        mRecyclerViewTransactions.setAdapter(mRecyclerViewTransactionsAdapter);

        // The images adapter receives this holder, the account id and the load helper, so it can
        // reach myNotifyDataSetChanged.
        mRecyclerViewImagesAdapter = new ImagesRecyclerViewAdapter(mContext, group.getImages(), group.getDate(), mAccountId, this, mLoadTransactionsHelper);
        mRecyclerViewImages.setAdapter(mRecyclerViewImagesAdapter);

        // Registered before setButtonChecked runs, so both the initial state and later user
        // toggles show or hide the line and the strip.
        mButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRecyclerViewLine.setVisibility(View.VISIBLE);
                    mRecyclerViewImages.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerViewLine.setVisibility(View.GONE);
                    mRecyclerViewImages.setVisibility(View.GONE);
                }
            }
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        String value = sp.getString(mContext.getString(R.string.pref_key_show_images), mContext.getString(R.string.default_images_value));

        // Default mode opens the strip only when the day has images; for example, zero images
        // gives a closed toggle. Hide and show force the state. A value that matches none of the
        // three leaves the toggle as this holder last had it.
        if (value.equals(mContext.getString(R.string.default_images_value))) {
            if (group.getImages().size() == 0)
                setButtonChecked(false);
            else
                setButtonChecked(true);
        } else if (value.equals(mContext.getString(R.string.hide_images_value)))
            setButtonChecked(false);
        else if (value.equals(mContext.getString(R.string.show_images_value)))
            setButtonChecked(true);

        mBody.setVisibility(View.VISIBLE); // a reused card starts expanded, as its new listener assumes
        mHeader.setOnClickListener(new View.OnClickListener() {
            boolean toggled;

            @Override
            public void onClick(View view) {
                // toggled lives in this listener object, so each bind starts uncollapsed and the
                // first click hides the body.
                toggled = !toggled;
                if (toggled) {
                    mBody.setVisibility(View.GONE);
                } else {
                    mBody.setVisibility(View.VISIBLE);
                }
            }
        });

        boolean showDays = sp.getBoolean(mContext.getString(R.string.pref_key_show_days), true);
        // When days are not shown, a synthetic header click collapses the body through the same
        // listener. This keeps toggled in step, so the next real tap expands the body.
        if (!showDays)
            mHeader.callOnClick();
    }

    private void setButtonChecked(boolean checked) {
        // Visibility is also set directly because setChecked notifies the listener only when the
        // state actually changes. This keeps the views matching even when a recycled card already
        // holds the requested state and the listener stays silent.
        mButton.setChecked(checked);
        if (checked) {
            mRecyclerViewLine.setVisibility(View.VISIBLE);
            mRecyclerViewImages.setVisibility(View.VISIBLE);
        } else {
            mRecyclerViewLine.setVisibility(View.GONE);
            mRecyclerViewImages.setVisibility(View.GONE);
        }
    }

    public void myNotifyDataSetChanged() {
        // Order: the parent adapter first forwards the change up to its YearsHolder, then this day
        // list rebinds every card, which rebuilds each card's child adapters.
        mParentAdapter.myNotifyDataSetChanged();
        mParentAdapter.notifyDataSetChanged();
    }
}
