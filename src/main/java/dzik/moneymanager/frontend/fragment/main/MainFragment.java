/*
 * Shows the activity's accounts in a RecyclerView and lets the user add accounts through the
 * floating action button, up to a cap of 30. onActivityCreated builds the adapter, the layout
 * manager, the touch helper and a bottom Space in that order, and the scroll listener then hides
 * or shows the FAB as the list moves. Pressing the FAB opens AddAccountFragment with this fragment
 * as its listener. The created account comes back through fetchAccount, which inserts it on a
 * background AsyncTask and then updates the list, the empty-list notice and a toast on the UI
 * thread. The menu's delete item toggles the adapter's delete buttons.
 */
package dzik.moneymanager.frontend.fragment.main;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.RearrangeHelperCallback;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.recyclerviewadapters.accounts.AccountsRecyclerViewAdapter;

import java.util.List;

public class MainFragment extends Fragment
        implements  FloatingActionButtonInterface,
                    AddAccountFragment.AccountCreatedListener,
                    MenuItemId
{
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private List<Account> mAccounts;
    private AccountsRecyclerViewAdapter mRecyclerViewAdapter;
    private OnFragmentInteractionListener mListener;
    private RearrangeHelperCallback mCallback;
    /**
     * Set in onActivityCreated. onResume and fetchAccount read it, so both depend on that call
     * having run first.
     */
    private MainActivity mActivity;
    /**
     * Blank view as tall as the FAB, appended to the bottom of the fragment_main layout.
     */
    private Space mSpace;
    /**
     * Kept from onCreateOptionsMenu so setOptionIcon and setOptionTitle can reach menu items
     * later.
     */
    private Menu mMenu;
    private int mMenuId;

    public int getMenuId()
    {
        return mMenuId;
    }

    public void setMenuId(int id)
    {
        mMenuId = id;
    }

    public static MainFragment newInstance()
    {
        return new MainFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            // The host activity must implement OnFragmentInteractionListener; attaching to any
            // other context fails at once.
            throw new RuntimeException(context.toString()
            + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        mMenu = menu;
        inflater.inflate(R.menu.fragment_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch(item.getItemId())
        {
            case R.id.main_delete:
            {
                // The delete item works as a toggle. While the adapter shows delete buttons, the
                // item offers an undo icon with a cancel title. Pressing it again hides the
                // buttons and restores the delete icon and title.
                if(mRecyclerViewAdapter.getShowDeleteButtons())
                {
                    mRecyclerViewAdapter.setShowDeleteButtons(false);
                    setOptionIcon(R.id.main_delete, R.drawable.ic_delete);
                    setOptionTitle(R.id.main_delete, getString(R.string.fragment_main_menu_select_accounts_to_delete));
                }
                else
                {
                    mRecyclerViewAdapter.setShowDeleteButtons(true);
                    setOptionIcon(R.id.main_delete, R.drawable.ic_undo);
                    setOptionTitle(R.id.main_delete, getString(R.string.fragment_cancel));
                }

                break;
            }

            default:
            {
                // Items this fragment does not handle go to the base class, and its result is
                // returned.
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    private void setOptionIcon(int id, int resource)
    {
        MenuItem item = mMenu.findItem(id);
        if(mMenu.findItem(id) != null)
        {
            item.setIcon(resource);
        }
    }

    private void setOptionTitle(int id, String text)
    {
        MenuItem item = mMenu.findItem(id);
        // An item missing from the current menu is ignored rather than causing an error.
        if(item != null)
        {
            item.setTitle(text);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // Without this, onCreateOptionsMenu is not called and the delete item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The no-account notice follows the list size: it is visible with 0 accounts and gone with
        // 1 or more.
        TextView infoText =(TextView) mActivity.findViewById(R.id.no_account_info);
        if(mActivity.getAccounts().size() == 0)
        {
            infoText.setVisibility(View.VISIBLE);
        }
        else
        {
            infoText.setVisibility(View.GONE);
        }

        // With 30 or more accounts the FAB is hidden, so no further account can be started from
        // here.
        if(!isItAllowedToAddAccount())
        {
            ((MainActivity)getActivity()).getFAB().hide();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The order below matters. setupAdapter needs mActivity, setupRecyclerView needs both the
        // adapter and the layout manager, and mSpace must exist before it is added to the layout.
        mActivity = (MainActivity) getActivity();

        setupAdapter();

        mLayoutManager = new LinearLayoutManager(mActivity);

        setupRecyclerView();
        setupSpace();

        // Views are looked up through the activity because by this callback the fragment's
        // inflated view is part of the activity's hierarchy.
        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.fragment_main);
        layout.addView(mSpace);
    }

    private void setupAdapter()
    {
        mAccounts = mActivity.getAccounts();
        // Tapping an account opens AccountFragment, with that account set on it before the switch.
        mRecyclerViewAdapter = new AccountsRecyclerViewAdapter(getActivity(), mAccounts, new AccountsRecyclerViewAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(Account account)
            {
                AccountFragment fragment = AccountFragment.newInstance();
                MainActivity activity = (MainActivity) getActivity();
                fragment.setAccount(account);
                activity.switchToFragment(fragment, false);
            }
        });
    }

    private void setupRecyclerView()
    {
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.main_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerViewScrollListener(mLayoutManager));

        // ItemTouchHelper passes touch gestures on rows to RearrangeHelperCallback, which works on
        // the adapter.
        mCallback = new RearrangeHelperCallback(mRecyclerViewAdapter);

        ItemTouchHelper touchHelper = new ItemTouchHelper(mCallback);
        touchHelper.attachToRecyclerView(mRecyclerView);
    }

    private void setupSpace()
    {
        mSpace = new Space(getActivity());
        // The spacer copies the FAB's height as measured at this moment.
        mSpace.setMinimumHeight(((MainActivity) getActivity()).getFAB().getHeight());
        mSpace.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bottom space only when the last account row is completely visible and the FAB is
     * shown; in every other case the space is gone. With 5 accounts, position 4 must be completely
     * visible.
     */
    private void manageView()
    {
        if(getActivity() != null)
        {
            mSpace.setVisibility(View.GONE);
            if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mAccounts.size() - 1)
            {
                boolean fabIsShown = ((MainActivity) getActivity()).getFAB().isShown();
                if (fabIsShown)
                {
                    mSpace.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the FAB while the list is scrolled away from its top, and shows it again at the top as
     * long as the account cap allows.
     */
    private class RecyclerViewScrollListener extends RecyclerView.OnScrollListener
    {
        LinearLayoutManager layoutManager;
        RecyclerViewScrollListener(LinearLayoutManager lay)
        {
            layoutManager = lay;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // The hide branch needs the space to be gone and the first fully visible row to be
            // other than position 0; NO_POSITION (-1) also counts. For example, if the list is
            // scrolled so row 2 leads and dy is 8, the FAB hides. Back at row 0, it shows again if
            // there are fewer than 30 accounts.
            if (mSpace.getVisibility() != View.VISIBLE && layoutManager.findFirstCompletelyVisibleItemPosition() != 0)
            {
                if (dy != 0 && ((MainActivity) getActivity()).getFAB().isShown())
                    ((MainActivity) getActivity()).getFAB().hide();
            }
            else
            {
                if(isItAllowedToAddAccount())
                {
                    ((MainActivity) getActivity()).getFAB().show();
                }
            }
        }
    }

    @Override
    public void onFABPress()
    {
        // Passing this fragment as the listener is what routes the new account back to
        // fetchAccount.
        AddAccountFragment fragment = AddAccountFragment.newInstance(this);
        fragment.setTitle(getString(R.string.add_account_title));
        ((MainActivity)getActivity()).switchToFragment(fragment, false);
    }

    @Override
    public int getFABIconId()
    {
        return R.drawable.ic_add_white;
    }

    @Override
    public void fetchAccount(Account account)
    {
        // The database insert runs off the UI thread; list and view updates wait for
        // onPostExecute.
        AddAccountTask task = new AddAccountTask(account, mActivity);
        task.execute();
    }

    private class AddAccountTask extends AsyncTask<Void, Void, Void>
    {
        Account mAccount;
        MainActivity mActivity;

        public AddAccountTask(Account account, MainActivity activity)
        {
            mAccount = account;
            mActivity = activity;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The new account goes to the end of the order: with 3 accounts, its list order is 4.
            mAccount.setListOrder(mAccounts.size() + 1);

            DbHelper helper = DbHelper.getInstance(mActivity);
            helper.insertAccount(mAccount);

            return null;
        }

        @Override
        protected void onPostExecute(Void input)
        {
            // the list is shown by the MainFragment that replaced the form
            mAccounts.add(mAccount);
            // Only the fragment currently in container_main is told about the insert, at the new
            // last position. If another screen is showing, no adapter is notified.
            Fragment shown = mActivity.getSupportFragmentManager().findFragmentById(R.id.container_main);
            if(shown instanceof MainFragment)
            {
                ((MainFragment) shown).mRecyclerViewAdapter.notifyItemInserted(mAccounts.size() - 1);
            }

            // The notice may be absent from the current layout, hence the null check. After an
            // insert the list is no longer empty, so the notice is hidden.
            TextView infoText =(TextView) mActivity.findViewById(R.id.no_account_info);
            if(infoText != null)
            {
                infoText.setVisibility(View.GONE);
            }

            Toast toast = Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.add_account_created_toast) + " " + mAccount.getName(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private boolean isItAllowedToAddAccount()
    {
        // The account cap: true for 0 to 29 accounts, false from 30 on.
        return mAccounts.size() < 30;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
