/*
 * Builds one 90x90 Gallery tile per drawable ID in the list, each stacking a face model image
 * under the listed drawable on the theme's gallery item background.
 */
package com.draderix.avatar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.draderix.avatar.activity.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> imageIds;

	int mGalleryItemBackground;

	public ImageAdapter(Context c, List<Integer> items) {
		this.mContext = c;
		this.imageIds = items;

		TypedArray attr = c.obtainStyledAttributes(R.styleable.AvatarGallery);

		// Falls back to 0, meaning no background, when the theme leaves the attribute unset.
		mGalleryItemBackground = attr.getResourceId(
				R.styleable.AvatarGallery_android_galleryItemBackground, 0);

		// Returns the TypedArray to the framework once the single value is read.
		attr.recycle();
	}

	public int getCount() {
		return this.imageIds.size();
	}

	/**
	 * Returns the position, not the drawable ID.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores convertView, so each call builds fresh views.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout layout = new FrameLayout(mContext);
		ImageView model = new ImageView(mContext);
		model.setImageResource(R.drawable.face_model);
		model.setLayoutParams(new Gallery.LayoutParams(90, 90));
		model.setScaleType(ImageView.ScaleType.FIT_XY);

		ImageView texture = new ImageView(mContext);
		texture.setImageResource(this.imageIds.get(position));
		texture.setLayoutParams(new Gallery.LayoutParams(90, 90));
		texture.setScaleType(ImageView.ScaleType.FIT_XY);

		layout.addView(model);
		// Added after the model, so the texture draws on top of it.
		layout.addView(texture);
		layout.setBackgroundResource(mGalleryItemBackground);

		return layout;
	}

}
