/*
 * Binds RecommendAppsData items to list rows that show a thumbnail, a title and a description. The
 * constructor configures the shared Universal Image Loader instance, getView reuses or inflates
 * rows through ViewHolder and loads thumbnails by URL, and setArrayList swaps the backing list.
 * Callers must call notifyDataSetChanged after swapping the list, as CloseAppFragment does.
 */
package com.garvalix.funtube.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalix.funtube.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class RecommendAppsAdapter extends BaseAdapter {

	private Context rContext;
	private LayoutInflater rInflater;
	/**
	 * May be null until the first result arrives; getCount treats null as an empty list.
	 */
	private ArrayList<RecommendAppsData> rItemList;
	private ImageLoader imageLoader;

	public RecommendAppsAdapter(Context context,
			ArrayList<RecommendAppsData> itemList) {
		rContext = context;
		rInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rItemList = itemList;

		/* Thumbnail을 가져오기 위한 Image Loader */
		imageLoader = ImageLoader.getInstance();
		// The library's loader is process-wide, so this configuration applies to every user of
		// ImageLoader. LIFO order loads the most recently requested images first, and disk-cache
		// files are named by MD5 hashes of their URIs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rItemList != null ? rItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// 재사용 가능한 row 라면 holder 를 꺼내고, 아니면 새로 inflate 한다.
		if (null != convertView && convertView.getId() == R.layout.recommend_row) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = rInflater.inflate(R.layout.recommend_row, null);
			convertView.setId(R.layout.recommend_row);
			holder = new ViewHolder();
			holder.thumb_nail = (ImageView) convertView
					.findViewById(R.id.thumb_nail);
			holder.title_txt = (TextView) convertView
					.findViewById(R.id.title_txt);
			holder.description_txt = (TextView) convertView
					.findViewById(R.id.description_txt);
			

			// The holder saves the findViewById lookups each time the row is recycled.
			convertView.setTag(holder);
		}

		// Image
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.build();


		// Placeholder text, compared without regard to case, is shown as an empty string rather
		// than displayed.
		if (!rItemList.get(position).getAppName().equalsIgnoreCase("No Information")) {
			holder.title_txt.setText(rItemList.get(position).getAppName());
		} else {
			holder.title_txt.setText("");
		}
		if (!rItemList.get(position).getAppDescpt().equalsIgnoreCase("No Information")) {
			holder.description_txt.setText(rItemList.get(position).getAppDescpt());
		} else {
			holder.description_txt.setText("");
		}
		// A thumbnail is loaded only when the value is neither the placeholder nor empty.
		if (!rItemList.get(position).getThumbNail().equalsIgnoreCase("no information") && rItemList.get(position).getThumbNail() != null && rItemList.get(position).getThumbNail().length() != 0) {
			
			/* Thumbnail Load Listener */
			imageLoader.displayImage(rItemList.get(position).getThumbNail(),
					holder.thumb_nail, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
		} else {
			// A recycled row drops the thumbnail of the app it showed before.
			imageLoader.cancelDisplayTask(holder.thumb_nail);
			holder.thumb_nail.setImageDrawable(null);
		}

		return convertView;
	}

	public void setArrayList(ArrayList<RecommendAppsData> arrays) {
		// Replaces only the reference; the view does not change until notifyDataSetChanged is
		// called.
		this.rItemList = arrays;
	}

	/**
	 * Holds one row's child views, stored as the row's tag.
	 */
	public class ViewHolder {
		public ImageView thumb_nail;
		public TextView title_txt, description_txt;
		
	}

}
