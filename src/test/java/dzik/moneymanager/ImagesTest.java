/*
 * Drives the image strip on an account's transaction day card under Robolectric. The test seeds an
 * account with one dated transaction and turns images on through the default shared preferences.
 * It then adds an image, enlarges it, deletes it and undoes the delete, fills the strip up to its
 * limit, and removes a file from storage. Each check compares the adapter count with the image
 * rows the database holds. The single test depends on its call order: mAccount is set first, and
 * later counts include images saved by earlier steps.
 */
package dzik.moneymanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import dzik.moneymanager.backend.Account;
import dzik.moneymanager.backend.Functions;
import dzik.moneymanager.backend.IndexableString;

import static android.support.design.R.id.snackbar_action;
import static android.support.design.R.id.snackbar_text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ImagesTest extends AppTest {
    /**
     * Permission name that the first pick must request and that the shadow application then
     * grants.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Gives each run a fresh directory that is removed afterwards; the PNGs live here, so deleting
     * one later makes an image go missing from storage.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Assigned at the start of the test; stored() reads it, so stored() can only run after the
     * account exists.
     */
    private Account mAccount;

    private RecyclerView images() {
        return list(R.id.transaction_group_card_images_recycler_view);
    }

    private ImageView thumb(int position) {
        return (ImageView) item(images(), position).findViewById(R.id.image);
    }

    /**
     * Counts the image rows in the database rather than what the list shows, so an undone delete
     * can be told apart from a row that is only hidden.
     */
    private int stored() {
        return db().loadImages(mAccount.getId()).size();
    }

    /**
     * asked is true only for the first pick; once READ is granted in the shadow application, later
     * taps go straight to the picker.
     */
    private void pick(File file, boolean asked) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8x8 PNG gives the app a decodable file; the quality argument is ignored for
            // the lossless PNG format.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // In this test the last position is the add slot while fewer than five images are stored:
        // the count is images plus one, up to a cap of five.
        item(images(), images().getAdapter().getItemCount() - 1).findViewById(R.id.image_box).performClick();
        settle();
        if (asked) {
            assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Takes the permission request's recorded start off the queue so that the next call
            // returns the content picker instead.
            shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen
            // The permission is granted before the result is delivered, so any permission check
            // made while handling the result sees it as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
            activity.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
            settle();
        }
        // The picker must be a GET_CONTENT request; its answer carries a file URI pointing at the
        // PNG just written.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    @Test
    public void addsZoomsDeletesLimitsAndDropsMissingImages() throws Exception {
        mAccount = account("Wallet", currency("EUR"), "0", 1);
        transaction(mAccount, new IndexableString(db().insertCategory("Food"), "Food"),
                new IndexableString(db().insertSubject("Shop"), "Shop"), "-5", "2024-03-15");
        // commit writes synchronously, so the "show" value is in place before start() creates the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_show_images", "show").commit();
        start();
        openAccount();
        // With no images the strip holds only the add slot.
        assertEquals(1, images().getAdapter().getItemCount());

        pick(new File(dir.getRoot(), "0.png"), true);
        assertEquals("Image added", ShadowToast.getTextOfLatestToast());
        // The stored image takes the date of its transaction day, 2024-03-15, not the current
        // date.
        assertEquals("2024-03-15", Functions.formatDate(db().loadImages(mAccount.getId()).get(0).getDate()));
        assertEquals(2, images().getAdapter().getItemCount());
        assertNotNull(thumb(0).getDrawable());

        thumb(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expanded_image).getVisibility());
        click(R.id.expanded_image);
        assertEquals(View.GONE, activity.findViewById(R.id.expanded_image).getVisibility());

        // A long press asks for confirmation; the image row then leaves the database and the strip
        // drops back to the add slot alone. The snackbar action restores both.
        thumb(0).performLongClick();
        settle();
        answerDialog(true);
        assertEquals(0, stored());
        assertEquals(1, images().getAdapter().getItemCount());
        click(snackbar_action);
        assertEquals(1, stored());
        assertEquals(2, images().getAdapter().getItemCount());

        // No permission prompt follows, because it was granted earlier. There are now five images
        // and five items, so the add slot is gone at the limit.
        for (int i = 1; i < 5; i++) pick(new File(dir.getRoot(), i + ".png"), false);
        assertEquals(5, stored());
        assertEquals(5, images().getAdapter().getItemCount());
        assertNotNull(thumb(4).getDrawable());

        // Deleting 0.png outside the app and reopening the account drops its row. That leaves 4
        // stored images and 5 items, meaning four thumbnails plus the add slot back again, and a
        // snackbar reports the removal.
        new File(dir.getRoot(), "0.png").delete();
        back();
        openAccount();
        assertEquals(4, stored());
        assertEquals(5, images().getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.image_removed_moved), text(snackbar_text));
    }
}
