/*
 * Shows one image thumbnail, or the add-image tile, in the images list. bind loads the bitmap from
 * the image's stored path, crops the centre to a square and shows it, and returns false while
 * clearing the view when loading fails. The view fields are public so the adapter can attach click
 * and long-click listeners to them.
 */
package dzik.moneymanager.frontend.recyclerviewadapters.images;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dzik.moneymanager.R;
import dzik.moneymanager.backend.Image;
import dzik.moneymanager.frontend.Functions;

public class ImagesHolder extends RecyclerView.ViewHolder {

    /**
     * For the add-image tile only mImageBox is used; mImage is used for real images.
     */
    public ImageView mImage;
    public FrameLayout mImageBox;

    public ImagesHolder(View itemView) {
        super(itemView);

        mImage = (ImageView) itemView.findViewById(R.id.image);
        mImageBox = (FrameLayout) itemView.findViewById(R.id.image_box);
    }

    //bind the holder using the image
    public boolean bind(Image image) {

        String path = image.getPath();
        boolean isOK;

        // A null bitmap means the path could not be loaded, which leads to the false return below.
        Bitmap src = Functions.getBitmap(path);

        if(src != null) {

            isOK = true;

            //creating a square bitmap
            int height = src.getHeight();
            int width = src.getWidth();
            int offsetX = 0;
            int offsetY = 0;

            // The longer side is trimmed equally on both ends. Example: 400 wide by 300 high gives
            // offsetX 50 and width 300, a 300x300 crop starting at x=50; equal sides go to the
            // else branch with offsetY 0, so the whole image is kept.
            if(width > height) {

                offsetX = (width - height) / 2;
                width = height;
            } else {

                offsetY = (height - width) / 2;
                height = width;
            }

            src = Bitmap.createBitmap(src, offsetX, offsetY,  width, height);
            mImage.setImageBitmap(src);
        } else {

            isOK = false;
            // Clearing the bitmap stops a recycled holder from still showing an earlier image.
            mImage.setImageBitmap(null);
        }

        return isOK;
    }
}
