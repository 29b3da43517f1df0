package dzik.moneymanager.frontend.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import dzik.moneymanager.R;
import dzik.moneymanager.frontend.activity.MainActivity;

/**
 * Yes/no dialog. The message and button texts come from the arguments, falling back to string
 * resources, and the choice is reported to a YouSureDialogListener.
 */
public class BasicDialog extends DialogFragment {

    public interface YouSureDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Argument keys. Subclasses add their own keys to the same bundle, so these names must not
     * clash with theirs.
     */
    private static final String MESSAGE_TAG = "Message";
    private static final String POSITIVE_TAG = "Positive";
    private static final String NEGATIVE_TAG = "Negative";

    private YouSureDialogListener mListener;
    private String mMessage;
    private String mPositive;
    private String mNegative;

    /**
     * @return A new instance of fragment BasicDialog.
     */
    public static BasicDialog newInstance() {
        // The bundle is empty, so all three texts fall back to the resource defaults.
        BasicDialog fragment = new BasicDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param message Message to be shown to the user.
     * @param positive Positive answer to the yes/no dialog.
     * @param negative Negative answer to the yes/no dialog.
     * @return A new instance of fragment BasicDialog.
     */
    public static BasicDialog newInstance(String message, String positive, String negative) {
        BasicDialog fragment = new BasicDialog();
        Bundle args = new Bundle();
        // Bundle.getString with a default also returns the default when the stored value is null,
        // so passing null here gives the resource text.
        args.putString(MESSAGE_TAG, message);
        args.putString(POSITIVE_TAG, positive);
        args.putString(NEGATIVE_TAG, negative);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(YouSureDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        /* If no listener was set, use the fragment currently shown
         * in the main container as the listener */

        Fragment fragment = ((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container_main);
        // A listener given through setListener takes precedence. It lives only in a field, so a
        // fragment recreated by the system falls back to the fragment in container_main. The cast
        // above requires the host to be MainActivity.
        if (mListener == null) {
            try {
                mListener = (YouSureDialogListener) fragment;
            } catch (ClassCastException e) {
                // The fragment doesn't implement the interface, throw exception
                throw new ClassCastException(fragment.toString()
                        + " must implement YouSureDialogListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return setBuilder().create();
    }

    /**
     * Reads the arguments on every call. Subclasses call super and then adjust the returned
     * builder.
     */
    protected AlertDialog.Builder setBuilder() {
        String messageDefault = getString(R.string.dialog_message_default);
        String positiveDefault = getString(R.string.dialog_positive_default);
        String negativeDefault = getString(R.string.dialog_negative_default);
        mMessage = getArguments().getString(MESSAGE_TAG, messageDefault);
        mPositive = getArguments().getString(POSITIVE_TAG, positiveDefault);
        mNegative = getArguments().getString(NEGATIVE_TAG, negativeDefault);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessage)
                    .setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // notify the listener of the choice
                            mListener.onDialogPositiveClick(BasicDialog.this);
                        }
                    })
                    .setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mListener.onDialogNegativeClick(BasicDialog.this);
                        }
                    });
        return builder;
    }

}
