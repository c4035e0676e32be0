/*
 * Binds a list of string maps to list_row views, filling the title, description, id and timestamp
 * text fields. When the hosting activity's simple class name is ActivityPendingUploads or
 * ActivityChildDashboard, it also loads a thumbnail from the images folder on external storage. It
 * uses a video frame for mp4 files and a scaled bitmap for other files. The thumbnail is read from
 * the file synchronously each time a row is bound.
 */
package com.britelio.cramat_lib.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.library.ResizeImage;
import com.britelio.cramat_lib.library.UserFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter{

    private Activity activity;
    /**
     * The caller's list is stored by reference, so changes made through clearData or by the caller
     * are seen by both.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    private UserFunctions userFunctions;

    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.activity = activity;
        this.data=data;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userFunctions = new UserFunctions(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the row map, so callers that need a row's values must read them
     * from their own list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is; a new one is inflated only when none is
        // supplied.
        View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.list_row, null);

        TextView uId = vi.findViewById(R.id.uId);
        TextView title = vi.findViewById(R.id.title);
        TextView description = vi.findViewById(R.id.description);
        TextView timeStamp = vi.findViewById(R.id.timeStamp);
        ImageView thumbnailImage = vi.findViewById(R.id.listImage);

        HashMap<String,String> row = data.get(position);

        title.setText(row.get("title"));
        description.setText(row.get("description"));
        uId.setText(row.get("id"));
        timeStamp.setText(row.get("timeStamp"));

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        // The maximum width, maximum height and sample size come from integer resources and are
        // passed unchanged to ResizeImage for image files.
        int maxWidth = activity.getResources().
                getInteger(R.integer.maxWidthPendingImage);
        int maxHeight = activity.getResources().
                getInteger(R.integer.maxHeightPendingImage);
        int sampleSize = activity.getResources().
                getInteger(R.integer.sampleSizePendingImage);
        File folder = new File(Environment.getExternalStorageDirectory(),
                activity.getResources().getString(R.string.imagesFolder));

        // The branch is chosen by the activity's simple class name, so renaming either activity
        // silently drops thumbnails; for any other activity the image view is left untouched.
        if (activity.getClass().getSimpleName().equals("ActivityPendingUploads")) {
            // Pending uploads store a name relative to the images folder under "thumbnailUrl", for
            // example "a.jpg", which resolves to the folder path followed by "/a.jpg".
            String filePath = folder.toString() + "/" + row.get("thumbnailUrl");
            // The constant comes first, so a null MIME type simply falls through to the image
            // branch.
            if ("video/mp4".equals(userFunctions.getMimeType(filePath))) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                thumbnailImage.setImageBitmap(bitmap);
            } else {
                ResizeImage resizeImage = new ResizeImage(filePath, maxWidth, maxHeight, sampleSize);
                Bitmap resizedImage = resizeImage.resize();
                thumbnailImage.setImageBitmap(resizedImage);
            }
        }else if (activity.getClass().getSimpleName().equals("ActivityChildDashboard")) {
            String lat = row.get("lat");
            String lon = row.get("lon");
            String accuracy = row.get("accuracy");
            String filename = row.get("filename");
            // On the dashboard the title field shows the file name instead of the "title" value
            // set above.
            title.setText(filename);
            String filePath = folder.toString() + "/" + row.get("filename");
            if ("video/mp4".equals(userFunctions.getMimeType(filePath))) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                thumbnailImage.setImageBitmap(bitmap);
            } else {
                ResizeImage resizeImage = new ResizeImage(filePath, maxWidth, maxHeight, sampleSize);
                Bitmap resizedImage = resizeImage.resize();
                thumbnailImage.setImageBitmap(resizedImage);
            }
        }

        return vi;
    }

    /**
     * This empties the caller's list as well but does not notify observers, so the caller must
     * call notifyDataSetChanged for the list to redraw.
     */
    public void clearData() {
        data.clear();
    }
}
