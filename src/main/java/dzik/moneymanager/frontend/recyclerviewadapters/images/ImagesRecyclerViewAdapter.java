/*
 * Lists the images of one group, on a date, for one account, followed by an add-image tile while
 * there are fewer than mImagesLimit images. The view type is the layout resource id itself, so
 * onCreateViewHolder inflates it directly. Tapping the add tile registers ImageListener with the
 * activity and, if storage permission is granted, launches a picker; otherwise it shows a
 * rationale dialog or requests the permission. The activity then returns a path through fetchPath,
 * and AddImageTask saves and appends it. A long press opens a delete dialog; DeleteImageTask
 * removes the image, refreshes this adapter and the parent holder, and offers an undo that re-adds
 * it through AddImageTask. mImageToDelete links the dialog, the delete task and the undo.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.images;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Image;
import dzik.moneymanager.backend.sql.DbHelper;
import dzik.moneymanager.frontend.activity.MainActivity;
import dzik.moneymanager.frontend.dialog.BasicDialog;
import dzik.moneymanager.frontend.dialog.TitledDialog;
import dzik.moneymanager.frontend.recyclerviewadapters.transactiongroups.TransactionGroupsHolder;

import java.util.Calendar;
import java.util.List;

public class ImagesRecyclerViewAdapter extends RecyclerView.Adapter<ImagesHolder> implements BasicDialog.YouSureDialogListener {

    //when viewType is add_image_item we should ask the user to choose a proper picture off the gallery and load it

    private Calendar mDate;
    /**
     * Account the images belong to; AddImageTask uses it when inserting and when checking the
     * activity's accounts.
     */
    private long mAccountId;
    private List<Image> mImagesList;
    private TransactionGroupsHolder mParentHolder;
    private DbHelper.LoadTransactionsHelper mLoadTransactionsHelper;
    private MainActivity mActivity;
    private static String READ_EXTERNAL_STORAGE_DIALOG_TAG = "ReadExternalDialog";
    private static String DELETE_IMAGE_DIALOG_TAG = "DeleteImageDialog";
    /**
     * A single listener instance is handed to the activity, so any picked image is added to this
     * adapter.
     */
    private ImageListener mListener = new ImageListener();
    /**
     * Image chosen by the last long press; read by DeleteImageTask and by the undo action, and
     * cleared by AddImageTask once the matching account is found.
     */
    private Image mImageToDelete;

    /**
     * Once the list reaches this size the add tile is dropped from getItemCount.
     */
    private static final int mImagesLimit = 5;

    public ImagesRecyclerViewAdapter(Context context, List<Image> itemList, Calendar date, long accountId, TransactionGroupsHolder parentHolder, DbHelper.LoadTransactionsHelper loadTransactionsHelper) {

        mImagesList = itemList;
        mActivity = (MainActivity)context;
        mDate = date;
        mAccountId = accountId;
        mParentHolder = parentHolder;
        mLoadTransactionsHelper = loadTransactionsHelper;
    }

    @Override
    public ImagesHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is a layout id from getItemViewType, so one inflate call serves both the add
        // tile and image rows.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ImagesHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ImagesHolder holder, final int position) {

        // The position just past the last image is the add tile; it exists only while the list is
        // below the limit.
        if(position == mImagesList.size()) {

            holder.mImageBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getImages();
                }
            });
        } else {

            holder.bind(mImagesList.get(position));

            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The path is read from the list when the tap happens, using the position
                    // captured at bind time.
                    mActivity.zoomImageFromThumb(holder.mImage, mImagesList.get(position).getPath());
                }
            });

            final ImagesRecyclerViewAdapter adapter = this;
            holder.mImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The chosen image is stored in the field because the dialog answer arrives
                    // later in onDialogPositiveClick.
                    mImageToDelete = mImagesList.get(position);

                    DialogFragment dialogFragment = TitledDialog.newInstance(
                            mActivity.getString(R.string.dialog_delete_image_message),
                            mActivity.getString(R.string.dialog_delete_image_positive),
                            mActivity.getString(R.string.dialog_delete_image_negative),
                            mActivity.getString(R.string.dialog_delete_image_title)
                    );

                    ((BasicDialog)dialogFragment).setListener(adapter);

                    dialogFragment.show(mActivity.getSupportFragmentManager(), DELETE_IMAGE_DIALOG_TAG);
                    return true;
                }
            });
        }
    }

    //ask the user permissions read external storage
    private void getImages() {

        // The listener is registered before the permission check so it is in place whichever
        // branch leads to a picked image.
        mActivity.setImageListener(mListener); //activity knows now who to give the image

        // With permission missing, a rationale dialog is shown when the platform asks for one;
        // otherwise the permission is requested straight away.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // This adapter is the dialog's listener, so a positive answer reaches
                // onDialogPositiveClick and requests the permission there.
                DialogFragment dialogFragment = TitledDialog.newInstance(
                        mActivity.getString(R.string.dialog_request_read_external_message),
                        mActivity.getString(R.string.dialog_request_read_external_positive),
                        mActivity.getString(R.string.dialog_request_read_external_negative),
                        mActivity.getString(R.string.dialog_request_read_external_title)
                );

                ((BasicDialog)dialogFragment).setListener(this);

                dialogFragment.show(mActivity.getSupportFragmentManager(), READ_EXTERNAL_STORAGE_DIALOG_TAG);

            } else
            {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            }

        } else
        {
            // Permission is already granted, so the picker opens at once.
            mListener.doTheAction();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialogFragment) {

        // The two tag checks are separate ifs; each dialog tag triggers only its own action.
        if(dialogFragment.getTag().equals(READ_EXTERNAL_STORAGE_DIALOG_TAG)) {

            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        if(dialogFragment.getTag().equals(DELETE_IMAGE_DIALOG_TAG)) {

            new DeleteImageTask().execute();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialogFragment) {

    }

    @Override
    public int getItemCount() {

        // Example: 3 images give 4 items, the last being the add tile; 5 images give 5 items and
        // no tile.
        return mImagesList.size() < mImagesLimit ? mImagesList.size() + 1 : mImagesList.size(); //+ 1 for adding image tile
    }

    @Override
    public int getItemViewType(int position) {

        // When the list is full, getItemCount never reaches position mImagesList.size(), so every
        // position maps to image_item.
        return position == mImagesList.size() ? R.layout.add_image_item : R.layout.image_item;
    }

    /**
     * Deletes mImageToDelete from the database in the background, then updates the list and views
     * on the UI thread.
     */
    private class DeleteImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            DbHelper dbHelper = DbHelper.getInstance(mActivity);

            dbHelper.deleteImage(mImageToDelete);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The image is removed from the list only after the database delete, and both this
            // adapter and the parent holder are refreshed since the parent row shows this list.
            mImagesList.remove(mImageToDelete);

            //notifying both adapter and parent's adapter
            notifyDataSetChanged();
            mParentHolder.myNotifyDataSetChanged();

            mActivity.createSnackbar(mActivity.getString(R.string.delete_image_snackbar_message),
                    Snackbar.LENGTH_LONG)
                    .setAction(mActivity.getString(R.string.delete_snackbar_undo),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Undo re-inserts the same Image object through AddImageTask,
                                    // which saves it again and appends it to the end of the list.
                                    new AddImageTask(mImageToDelete, mActivity).execute();
                                }
                            }).show();
        }
    }

    /**
     * Saves an image for mAccountId in the background, then appends it to the list, refreshes both
     * adapters and shows a toast. Its own mActivity field hides the outer one.
     */
    private class AddImageTask extends AsyncTask<Void, Void, Void> {

        Image mImage;
        MainActivity mActivity;

        public AddImageTask(Image image, MainActivity activity) {

            mImage = image;
            mActivity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {

            //if this task restores the last deleted image, it is no longer waiting for an undo
            if(mImageToDelete == mImage) {

                for(int i = 0; i < mActivity.getAccounts().size(); ++i) {

                    // mImageToDelete is cleared only when an account in the activity's list
                    // matches this adapter's account id.
                    if(mActivity.getAccounts().get(i).getId() == mAccountId) {

                        mImageToDelete = null;
                        break;
                    }
                }
            }

            DbHelper dbh = DbHelper.getInstance(mActivity);
            dbh.insertImage(mImage, mAccountId);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // New and restored images are both added at the end, so a restored image may not
            // return to its old position.
            mImagesList.add(mImage);

            //notifying both adapter and parent's adapter
            notifyDataSetChanged();
            mParentHolder.myNotifyDataSetChanged();

            //show toast message
            Context context = mActivity.getApplicationContext();
            CharSequence text = mActivity.getResources().getString(R.string.added_image);
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }

    //invoked when the activity gets an image
    public class ImageListener {

        /**
         * A null path means the activity got no usable image, so a toast is shown instead of
         * saving anything.
         */
        public void fetchPath(String picturePath) {

            if(picturePath != null) {

                // The new image is stamped with this adapter's date, tying it to the group the
                // tile belongs to.
                Image image = new Image(mDate, picturePath);
                new AddImageTask(image, mActivity).execute();
            } else {

                Context context = mActivity.getApplicationContext();
                CharSequence text = mActivity.getResources().getString(R.string.could_not_add_image);
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        }

        /**
         * Opens a content picker for any image type, with request code 0; the result comes back
         * through the activity.
         */
        public void doTheAction() {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            mActivity.startActivityForResult(intent, 0);
        }
    }
}
