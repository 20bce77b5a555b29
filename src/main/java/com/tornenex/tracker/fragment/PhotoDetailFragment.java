package com.tornenex.tracker.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.SelectPicPopActivity;

/**
 * One page of ChatsPhotoActivity: shows the local image file named by its url. A tap closes the
 * viewer; a long press opens SelectPicPopActivity to save the file.
 */
public class PhotoDetailFragment extends Fragment {
	private static final String ARG_URL = "url";

	private String mImageUrl;
	private ImageView mImageView;

	/**
	 * The url travels in the arguments bundle, so a fragment the system recreates still finds it.
	 */
	public static PhotoDetailFragment newInstance(String imageUrl) {
		PhotoDetailFragment fragment = new PhotoDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mImageUrl stays null, and the image is left empty.
		mImageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photo_detail, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		mImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				Intent intent = new Intent(getActivity(), SelectPicPopActivity.class);
				intent.putExtra("file", mImageUrl);
				startActivity(intent);
				// Returning true consumes the long press, so the tap listener does not also run
				// and close the viewer.
				return true;
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here because mImageView exists only after onCreateView. decodeFile returns null for
		// a missing or undecodable file, which leaves the view empty.
		mImageView.setImageBitmap(BitmapFactory.decodeFile(mImageUrl));
	}
}
