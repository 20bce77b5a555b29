/*
 * Shows buddies as rows with a circular avatar, a nickname and a crown marker for admins,
 * inflating or reusing one row per item held by the ArrayAdapter. Buddies not marked selected get
 * a grayscale copy of their bitmap from grey. Selected ones keep the bitmap unchanged before the
 * circular crop.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.model.BuddyItem;
import com.tornenex.tracker.utils.DrawCircular;

public class BuddyAdapter extends ArrayAdapter<BuddyItem> {
    private final LayoutInflater mInflater;

    public BuddyAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view;
        if (convertView == null) {
            view = (ViewGroup) mInflater.inflate(R.layout.avatar_list_item, parent, false);
        } else {
            view = (ViewGroup)convertView;
        }

        BuddyItem item = getItem(position);

        if(item == null) {
            return null;
        }

        Bitmap bitmap;
        if (item.mIsSelected) {
            bitmap = item.mBitmap;
        } else {
        	bitmap = grey(item.mBitmap);
        }
        ImageView roundedImageView = (ImageView) view.findViewById(R.id.rounded_image_view);
        roundedImageView.setImageBitmap(DrawCircular.drawInerCircular(bitmap, 0.0f));
        roundedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView imei = (TextView) view.findViewById(R.id.menu_left_imei);
        imei.setText(item.mNickName);
        ImageView isAdminIv = (ImageView) view.findViewById(R.id.offline_buddy_iv);
        if(item.mIsAdmin) {
        	isAdminIv.setImageResource(R.drawable.offline_crown);
        } else {
        	// Clearing the image matters on reused rows, where an earlier admin's crown would
        	// otherwise stay.
        	isAdminIv.setImageDrawable(null);
        }

        return view;
    }
    
    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size through a zero-saturation
     * color matrix, giving a grayscale copy. The source is left as is, and each call allocates a
     * new bitmap, so each bind of an unselected row creates one.
     */
    public static final Bitmap grey(Bitmap bitmap)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap faceIconGreyBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(faceIconGreyBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return faceIconGreyBitmap;
    }

}
