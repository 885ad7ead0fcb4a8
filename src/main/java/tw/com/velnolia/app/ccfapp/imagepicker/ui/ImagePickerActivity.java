/*
 * Lists images from the MediaStore newest first, shows them as square thumbnails in a grid and
 * toggles a picked state on tap. The camera button writes a shot to a new file under the capture
 * root; a successful shot is prepended and picked. mImages feeds the adapter, and mSelected keeps
 * pick order, which becomes the order of the returned Uris. The thumbnail fetcher's cache is
 * emptied when the activity is destroyed.
 */
package tw.com.velnolia.app.ccfapp.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import tw.com.velnolia.app.ccfapp.R;
import tw.com.velnolia.app.ccfapp.imagepicker.model.Image;
import tw.com.velnolia.app.ccfapp.imagepicker.utils.ImageInternalFetcher;
import tw.com.velnolia.app.ccfapp.utils.StorageUtility;

/**
 * Lets the user pick several pictures among the device's images and new camera shots. It returns
 * RESULT_OK with the file Uris of the picked ones as a Parcelable array under TAG_IMAGE_URI.
 */
public class ImagePickerActivity extends Activity {
	/**
	 * Extra key under which callers read the picked Uris.
	 */
	public static final String TAG_IMAGE_URI = "TAG_IMAGE_URI";
	/**
	 * Tells the camera result apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_CAMERA = 9001;
	/**
	 * Thumbnails are decoded to fit 200 by 200 pixels.
	 */
	private static final int THUMB_SIZE = 200;

	/**
	 * Grid order; the adapter indexes straight into it, so positions match cells.
	 */
	private ArrayList<Image> mImages = new ArrayList<Image>();
	/**
	 * Picked images in pick order; a tap removes a present image, so none is held twice.
	 */
	private ArrayList<Image> mSelected = new ArrayList<Image>();
	private ImageInternalFetcher mImageFetcher;
	private BaseAdapter mAdapter;
	/**
	 * The file the camera was told to write; checked for existence when the result comes back.
	 */
	private File mCameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);
		mImageFetcher = new ImageInternalFetcher(this, THUMB_SIZE);
		// Runs before the adapter exists, so the grid starts with every gallery image.
		loadGalleryImages();

		GridView grid = (GridView) findViewById(R.id.imagepicker_grid);
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Image image = mImages.get(position);
				// remove returns false when the image was not picked, so one tap toggles either
				// way.
				if (!mSelected.remove(image)) {
					mSelected.add(image);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.imagepicker_btnCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Named by the current time in milliseconds, so successive shots get separate
				// files.
				mCameraFile = new File(StorageUtility.getCurrentCaptureRoot(ImagePickerActivity.this), System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full picture to this file rather than
				// returning a thumbnail.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			}
		});
		findViewById(R.id.imagepicker_btnDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty pick reports a cancel, so RESULT_OK always carries at least one Uri.
				if (mSelected.isEmpty()) {
					setResult(RESULT_CANCELED);
				} else {
					Parcelable[] uris = new Parcelable[mSelected.size()];
					for (int i = 0; i < uris.length; i++) {
						// Follows mSelected, so the first image picked comes first.
						uris[i] = mSelected.get(i).mUri;
					}
					setResult(RESULT_OK, new Intent().putExtra(TAG_IMAGE_URI, uris));
				}
				finish();
			}
		});
	}

	private void loadGalleryImages() {
		// Asks for the file path and orientation only, newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query may return null; the grid then starts empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the file path, and column 1 is ORIENTATION, as in the
				// projection.
				mImages.add(new Image(Uri.fromFile(new File(cursor.getString(0))), cursor.getInt(1), Image.TYPE_GALLERY));
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * A new shot comes first in the grid, already picked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a file that exists is added, so a result without a written picture adds nothing.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && mCameraFile != null && mCameraFile.exists()) {
			Image shot = new Image(Uri.fromFile(mCameraFile), 0, Image.TYPE_CAMERA);
			// Index 0 puts the shot first, matching the newest-first gallery order.
			mImages.add(0, shot);
			mSelected.add(shot);
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		mImageFetcher.clearCache();
		mImageFetcher.closeCache();
		super.onDestroy();
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is the id, as items have no other key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid passes one; every cell is an ImageView made
			// below.
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(ImagePickerActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setPadding(8, 8, 8, 8);
			}
			// The cell is as wide as a column of the grid, and as high as it is wide.
			int columnWidth = parent.getWidth() / ((GridView) parent).getNumColumns();
			// With a 600-pixel grid and 3 columns the cell is 200 high; MATCH_PARENT keeps the
			// column's width.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, columnWidth));
			Image image = mImages.get(position);
			// On a cache miss this decodes on the main thread; later scrolls hit the cache.
			mImageFetcher.loadImage(image.mUri, view);
			// A picked picture gets a frame.
			view.setBackgroundColor(mSelected.contains(image) ? getResources().getColor(R.color.picked_frame) : Color.TRANSPARENT);
			return view;
		}
	}
}
