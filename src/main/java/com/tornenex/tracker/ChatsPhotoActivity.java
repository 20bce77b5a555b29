/*
 * Shows a swipeable gallery of images whose URLs come from the launching intent, one
 * PhotoDetailFragment per page. The first page is the intent's index extra, unless the activity is
 * being recreated, in which case the position saved in onSaveInstanceState overrides it.
 */
package com.tornenex.tracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.fragment.PhotoDetailFragment;
import com.tornenex.tracker.manager.TorneNexApplication;

import uk.co.senab.photoview.HackyViewPager;

public class ChatsPhotoActivity extends BaseActivity {


    /**
     * Intent extra keys a caller uses to pass the starting page, which defaults to 0, and the
     * array of image URLs.
     */
    public final static String EXTRA_IMAGE_INDEX = "image_index";
    public final static String EXTRA_IMAGE_URLS = "image_urls";

    private final static String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager mPager;
    private String[] imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        TorneNexApplication.getInstance().addActivity(this);
        int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);

        mPager = (HackyViewPager) findViewById(R.id.pager);
        // The adapter reads the activity's imageUrls field, so the field must be assigned before
        // the pager asks for pages.
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
        mPager.setAdapter(mAdapter);
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TorneNexApplication.getInstance().removeActivity(this);
    }


    /**
     * Pages are built on demand; FragmentStatePagerAdapter may drop off-screen fragments and keep
     * only their saved state. The constructor's array argument is not stored; getCount and getItem
     * read the outer field.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
            super(fm);
        }

        @Override
        public int getCount() {

            return imageUrls.length;
        }


        @Override
        public Fragment getItem(int position) {
            // A position at or past the array length returns null instead of indexing past the
            // end.
            return position >= imageUrls.length ? null : PhotoDetailFragment
                    .newInstance(imageUrls[position]);
        }
    }


}
