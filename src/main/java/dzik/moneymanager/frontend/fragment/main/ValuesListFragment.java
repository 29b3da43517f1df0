/*
 * Lists IndexableString values for a caller that supplies a ValueSelectedListener, and lets the
 * user pick, add, rename or delete them. The listener does all storage work. newInstance puts
 * dialog titles, the hint and the delete-menu text in the arguments bundle, but keeps the list,
 * listener and title only in fields. Each dialog is shown with a tag, and onDialogPositiveClick
 * uses that tag to start AddItemTask, RemoveItemTask or EditItemTask. Each task makes its listener
 * calls in doInBackground, then updates the list, the adapter and a toast or snackbar in
 * onPostExecute.
 */
package dzik.moneymanager.frontend.fragment.main;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.IndexableString;
import dzik.moneymanager.frontend.Functions;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.dialog.BasicDialog;
import dzik.moneymanager.frontend.dialog.EditTextDialog;
import dzik.moneymanager.frontend.dialog.TitledDialog;
import dzik.moneymanager.frontend.recyclerviewadapters.strings.StringsRecyclerViewAdapter;

import java.util.List;

public class ValuesListFragment extends Fragment
        implements BasicDialog.YouSureDialogListener, Title, FloatingActionButtonInterface
{

    /**
     * Callbacks through which the caller receives a picked value and performs storage. Add,
     * delete, the delete check and edit are called from background tasks; fetchValue and
     * notifyItemDeleted are called on the UI thread.
     */
    public interface ValueSelectedListener
    {
        void fetchValue(IndexableString value);
        IndexableString addValueToDatabase(String title);
        void deleteFromDatabase(IndexableString value);
        boolean isItSafeToDelete(IndexableString value);
        void editToDatabase(IndexableString value);
        void notifyItemDeleted(IndexableString value);
    }

    /**
     * Keys into the arguments bundle built by newInstance.
     */
    private static final String DIALOG_ADD_TITLE_TAG = "DialogAddTitle";
    private static final String DIALOG_EDIT_TITLE_TAG = "DIalogEditTitle";
    private static final String DIALOG_HINT_TAG = "DialogHint";
    private static final String MENU_ITEM_DELETE_TAG = "MenuItemDelete";
    private static final String DIALOG_POSITIVE_TAG = "DialogPositive";
    private static final String DIALOG_NEGATIVE_TAG = "DialogNegative";

    /**
     * Fragment-manager tags that onDialogPositiveClick uses to tell which dialog was confirmed.
     */
    private static final String DELETE_DIALOG_TAG = "DeleteDialog";
    private static final String EDIT_DIALOG_TAG = "EditDialog";
    private static final String ADD_ITEM_DIALOG = "EditTextDialog";

    private String mTitle;
    private List<IndexableString> mIndexableStrings;

    private StringsRecyclerViewAdapter mRecyclerViewAdapter;
    private ValueSelectedListener mValueListener;

    private MainActivity mActivity;
    private RecyclerView mRecyclerView;

    private OnFragmentInteractionListener mListener;

    private Menu mMenu;

    /**
     * Set when a delete or edit dialog opens and read when that dialog is confirmed, because the
     * dialog callback receives only the DialogFragment.
     */
    private IndexableString mIndexableStringToDelete;
    private IndexableString mIndexableStringToEdit;

    public static ValuesListFragment newInstance
            (   String titleTag,
                String hintTag,
                List<IndexableString> array,
                ValueSelectedListener listener,
                String title,
                String menuItemDelete,
                String editTitleTag)
    {
        // Only the strings survive recreation in the bundle. The list, listener and title live in
        // fields, which is why onActivityCreated checks for a missing listener.
        ValuesListFragment fragment = new ValuesListFragment();

        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_ADD_TITLE_TAG, titleTag);
        bundle.putString(DIALOG_EDIT_TITLE_TAG, editTitleTag);
        bundle.putString(DIALOG_HINT_TAG, hintTag);
        bundle.putString(MENU_ITEM_DELETE_TAG, menuItemDelete);
        fragment.setArguments(bundle);
        fragment.setIndexableStringArray(array);
        fragment.setValueListener(listener);
        fragment.setTitle(title);

        return fragment;
    }

    @Override
    public String getTitle()
    {
        return mTitle;
    }

    @Override
    public void setTitle(String title)
    {
        mTitle = title;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        mMenu = menu;
        inflater.inflate(R.menu.fragment_values_list, menu);

        // The delete item's title comes from the caller's text, so one menu resource serves any
        // kind of value.
        setOptionTitle(R.id.values_delete, getArguments().getString(MENU_ITEM_DELETE_TAG));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch(item.getItemId())
        {
            case R.id.values_delete:
            {
                // In delete mode the item shows an undo icon with a cancel title. Pressing it
                // again restores the delete icon and the caller's delete text.
                if(mRecyclerViewAdapter.getShowDeleteButtons())
                {
                    mRecyclerViewAdapter.setShowDeleteButtons(false);
                    setOptionIcon(R.id.values_delete, R.drawable.ic_delete);
                    setOptionTitle(R.id.values_delete, getArguments().getString(MENU_ITEM_DELETE_TAG));
                }
                else
                {
                    mRecyclerViewAdapter.setShowDeleteButtons(true);
                    setOptionIcon(R.id.values_delete, R.drawable.ic_undo);
                    setOptionTitle(R.id.values_delete, getString(R.string.fragment_cancel));
                }

                break;
            }

            default:
            {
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
        // An item missing from the current menu is ignored.
        if(item != null)
        {
            item.setTitle(text);
        }
    }

    private void setIndexableStringArray(List<IndexableString> array)
    {
        mIndexableStrings = array;
    }

    private void setRecyclerView()
    {
        mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.values_list_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity())
        {
            @Override
            public boolean supportsPredictiveItemAnimations()
            {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        // Row events go through Listener, which forwards picks to mValueListener and opens the
        // edit or delete dialogs.
        mRecyclerViewAdapter = new StringsRecyclerViewAdapter(getActivity(), mIndexableStrings, new Listener(mValueListener));
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    @Override
    public void onFABPress()
    {
        // Add dialog with the caller's title and hint. Its confirmation arrives in
        // onDialogPositiveClick under the ADD_ITEM_DIALOG tag.
        DialogFragment addValueDialog = EditTextDialog.newInstance(getString(R.string.add_positive), getString(R.string.add_negative), getArguments().getString(DIALOG_ADD_TITLE_TAG), getArguments().getString(DIALOG_HINT_TAG));
        addValueDialog.show(mActivity.getSupportFragmentManager(), ADD_ITEM_DIALOG);
    }

    @Override
    public int getFABIconId()
    {
        return R.drawable.ic_add_white;
    }

    /**
     * Creates a value through the listener off the UI thread, then appends it to the list on the
     * UI thread.
     */
    private class AddItemTask extends AsyncTask<Void, Void, Void>
    {
        String mName;
        ValueSelectedListener mListener;
        IndexableString mAdded;

        public AddItemTask(String name, ValueSelectedListener listener)
        {
            mName = name;
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The listener returns the stored value, and that returned object is what gets
            // appended.
            mAdded = mListener.addValueToDatabase(mName);

            return null;
        }

        @Override
        protected void onPostExecute(Void input)
        {
            mIndexableStrings.add(mAdded);
            // Appended at the end: with 4 items the list grows to 5, and position 4 is announced
            // to the adapter.
            mRecyclerViewAdapter.notifyItemInserted(mIndexableStrings.size()-1);

            Toast toast = Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.dialog_item_created_default) + " " + mName, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Deletes a value only if the listener's check allows it; mDeleted carries that outcome from
     * doInBackground to onPostExecute.
     */
    private class RemoveItemTask extends AsyncTask<Void, Void, Void>
    {
        IndexableString mStringToRemove;
        ValueSelectedListener mListener;
        boolean mDeleted;

        public RemoveItemTask(IndexableString string, ValueSelectedListener listener)
        {
            mStringToRemove = string;
            mListener = listener;
            mDeleted = false;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if(mListener.isItSafeToDelete(mStringToRemove))
            {
                mListener.deleteFromDatabase(mStringToRemove);
                mDeleted=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void input)
        {
            if(mDeleted)
            {
                // List.remove(Object) drops the first element equal to the value, and the whole
                // adapter is then redrawn.
                mIndexableStrings.remove(mStringToRemove);
                mListener.notifyItemDeleted(mStringToRemove);
                mRecyclerViewAdapter.notifyDataSetChanged();

                // Undo does not restore the old entry. It adds a new one with the same text
                // through AddItemTask, which appends it at the end of the list.
                mActivity.createSnackbar(getString(R.string.delete_snackbar_message) + " " + mStringToRemove.getString(), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.delete_snackbar_undo), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                AddItemTask task = new AddItemTask(mStringToRemove.getString(), mListener);
                                task.execute();
                            }
                        })
                    .show();
            }
            else
            {
                // A refused delete leaves the list and storage untouched and shows a message built
                // around the value's text.
                mActivity.createSnackbar(getString(R.string.cant_delete_a) + mStringToRemove.getString() + getString(R.string.cant_delete_b), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renames a value and saves it through the listener.
     */
    private class EditItemTask extends AsyncTask<Void, Void, Void>
    {
        IndexableString mStringToEdit;
        ValueSelectedListener mListener;
        String mNewString;

        public EditItemTask(IndexableString string, ValueSelectedListener listener, String newString)
        {
            mStringToEdit = string;
            mListener = listener;
            mNewString = newString;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The object is changed in place rather than replaced, and onPostExecute then redraws
            // every row.
            mStringToEdit.setString(mNewString);
            mListener.editToDatabase(mStringToEdit);

            return null;
        }

        @Override
        protected void onPostExecute(Void input)
        {
            mRecyclerViewAdapter.notifyDataSetChanged();
            Toast toast = Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.dialog_item_edited_default) + " " + mStringToEdit.getString(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Must be set before onActivityCreated; if the listener is still null there, the user is sent
     * back instead of the list being built.
     */
    public void setValueListener(ValueSelectedListener listener)
    {
        mValueListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (mValueListener == null)
        {
            // recreated by the system: the form that opened this list holds its listener, so go back to it
            getFragmentManager().popBackStack();
            return;
        }

        // The options menu and the list are set up only when a listener exists.
        setHasOptionsMenu(true);
        setRecyclerView();

        // setRecyclerView uses getActivity() directly. mActivity is read only by later callbacks
        // such as the dialogs, tasks and row events.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // The tag tells which dialog was confirmed. Add and edit ignore an empty text field;
        // delete acts on the remembered item.
        if (ADD_ITEM_DIALOG.equals(dialog.getTag()))
        {
            EditTextDialog d = (EditTextDialog) dialog;
            if (!Functions.isEditTextEmpty(d.getEditText()))
            {
                String name = d.getEditText().getText().toString();

                AddItemTask task = new AddItemTask(name, mValueListener);
                task.execute();
            }
        }
        else if (DELETE_DIALOG_TAG.equals(dialog.getTag()))
        {
            RemoveItemTask task = new RemoveItemTask(mIndexableStringToDelete, mValueListener);
            task.execute();
        }
        else if(EDIT_DIALOG_TAG.equals(dialog.getTag()) && !Functions.isEditTextEmpty(((EditTextDialog)dialog).getEditText()))
        {
            EditItemTask task = new EditItemTask(mIndexableStringToEdit, mValueListener, ((EditTextDialog)dialog).getEditText().getText().toString());
            task.execute();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_values_list, container, false);
    }

    public void onButtonPressed(Uri uri)
    {
        // Forwards to the activity only while attached; mListener is null after onDetach.
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    /**
     * Adapter callbacks for a row: a tap picks the value, a long press edits it, and the delete
     * button asks for confirmation.
     */
    private class Listener implements StringsRecyclerViewAdapter.OnItemClickListener
    {
        private ValueSelectedListener mListener;
        Listener(ValueSelectedListener listener)
        {
            mListener = listener;
        }

        @Override
        public void onItemClick(IndexableString string)
        {
            // Hands the picked value to the caller, then leaves this list through the activity's
            // back handling.
            mListener.fetchValue(string);

            mActivity.onBackPressed();
        }

        @Override
        public void onLongClick(IndexableString string)
        {
            // Remembered so the edit dialog's confirmation knows which value to rename. The dialog
            // opens filled with the value's current text.
            mIndexableStringToEdit = string;

            DialogFragment editDialog = EditTextDialog.newInstance(
                    getString(R.string.edit_positive),
                    getString(R.string.add_negative),
                    getArguments().getString(DIALOG_EDIT_TITLE_TAG),
                    getArguments().getString(DIALOG_HINT_TAG),
                    mIndexableStringToEdit.getString());
            editDialog.show(mActivity.getSupportFragmentManager(), EDIT_DIALOG_TAG);
        }

        @Override
        public void deleteItem(IndexableString string)
        {
            mIndexableStringToDelete = string;

            // The dialog title places the value's text between two resource strings.
            String title = getString(R.string.delete_indexable_string_dialog_title_a) + string.getString() + getString(R.string.delete_indexable_string_dialog_title_b);

            DialogFragment deleteDialog = TitledDialog.newInstance(
                    getString(R.string.delete_indexable_string_dialog_message),
                    getString(R.string.delete_positive),
                    getString(R.string.delete_negative),
                    title);
            deleteDialog.show(mActivity.getSupportFragmentManager(), DELETE_DIALOG_TAG);
        }
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
