/*
 * A full-screen pager for the ImageRef list passed in the Intent, with one page view inflated per
 * image in onCreate. MyAdapter adds and removes those same views and loads each image through
 * ImageLoader when it is instantiated. The title shows a given title, a per-page title or a
 * position such as "2/5". The popup's save item starts SaveImagesThread. It writes the bitmap of
 * the current page as a PNG through the content resolver and reports 10 or 11 to GalleryHandler.
 * The handler closes the progress dialog, clears saving and shows a toast.
 */
package com.talvator.dgjqxc.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvator.common.components.GalleryViewPager;
import com.talvator.common.components.GuideImageView;
import com.talvator.common.components.ScaleImageView;
import com.talvator.common.utils.WebUtils;
import com.talvator.common.utils.FileUtil;
import com.talvator.common.utils.WindowUtils;
import com.talvator.common.utils.image.ImageLoader;
import com.talvator.common.utils.ToastUtil;
import com.talvator.common.utils.img.ImageStreamLoader;
import com.talvator.common.utils.DateUtils;
import com.talvator.dgjqxc.R;
import com.talvator.lottery.bean.AppConstants;
import com.talvator.lottery.bean.ImageRef;

import java.io.OutputStream;
import java.util.ArrayList;

public class ActGalleryExplore extends BaseActvity implements ViewPager.OnPageChangeListener
{
	GalleryViewPager viewPager;
	LayoutInflater inflater;
	/**
	 * Indexed like imageItems, and reused for the whole life of the screen rather than rebuilt by
	 * the adapter.
	 */
	LinearLayout [] pageLayouts;
	
	//save to library
	ProgressDialog progressDialog=null;
	
	boolean showGuide=false;
	GuideImageView guideView;
	private ArrayList<ImageRef> imageItems;
	
	private Object placeholder;
	/**
	 * Runs the guide-hiding task and receives the save results from SaveImagesThread.
	 */
	Handler delayHandler=new GalleryHandler(this);
	private ArrayList<String> titles;
	
	/**
	 * Decides whether the right menu button gets its icon and click listener; without it the popup
	 * cannot be opened.
	 */
	private boolean shareable=true;
	private boolean orientationHorizontal=false;

	ImageLoader imageCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_gallery_explore);
		
		WindowUtils.init(this);
		
		inflater=LayoutInflater.from(this);
		
		imageCache=new ImageLoader(this,AppConstants.CacheType.APP_CACHE);
		
		viewPager=(GalleryViewPager)findViewById(R.id.viewPager);
		//展示图片，加载图片
		imageItems=(ArrayList)getIntent().getSerializableExtra("urls");
		
		showGuide=getIntent().getBooleanExtra("showGuide", false);
		
		if(getIntent().hasExtra("titleArray"))
		{
			titles=getIntent().getStringArrayListExtra("titleArray");
		}

		shareable=getIntent().getBooleanExtra("shareable", true);
		
		
		
		orientationHorizontal=getIntent().getBooleanExtra("orientationHorizontal", false);
						
		// Defaults to the first page when the extra is absent.
		int currentPage=getIntent().hasExtra("currentPage")?getIntent().getIntExtra("currentPage", 0):0;
		
		//加载布局
		TextView menu_title=(TextView)this.findViewById(R.id.menu_title);
		menu_title.setTextColor(getResources().getColor(R.color.white));
		findViewById(R.id.top_menu_action).setBackgroundResource(R.color.header_footer);
		
		if(getIntent().hasExtra("title"))
		{
			menu_title.setText(getIntent().getStringExtra("title"));
		}
		else
		{
			// Example: with 5 images the title starts as "1/5", and onPageSelected replaces it
			// after a page change.
			menu_title.setText("1/"+imageItems.size());
		}

		((ImageView)findViewById(R.id.menu_left)).setImageResource(R.drawable.item_back_selector);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new GalleryBackClickListener(this));

		
		// Built whether or not sharing is allowed, and anchored below the right menu button.
		menuPopup=new MenuPopup(this,R.layout.huagui_menu,findViewById(R.id.menu_right));
		
		if(shareable)
		{
			ImageButton menuBotton=(ImageButton)this.findViewById(R.id.menu_right);
			menuBotton.setImageResource(R.drawable.item_huagui_more_selector);
			menuBotton.setOnClickListener(new GalleryMenuClickListener(this));
		}
		
		//布局结束
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// One page per image is inflated up front and reused by the adapter. Tag first holds the
		// index and tag second holds the ImageRef.
		pageLayouts=new LinearLayout[imageItems.size()];
		for(int i=0;i<pageLayouts.length;i++)
		{
			LinearLayout page=(LinearLayout)inflater.inflate(R.layout.common_scale_image_view,null);
			ScaleImageView imageView=(ScaleImageView)page.findViewById(R.id.scaleImageView);
			imageView.setImageSize(imageItems.get(i).size);
			imageView.setHorizontal(orientationHorizontal);
			pageLayouts[i]=page;
			page.setTag(R.id.tag_data_first, i);

			pageLayouts[i].setTag(R.id.tag_data_second, imageItems.get(i));
		}
		
		PagerAdapter adapter=new MyAdapter();
		
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		
		viewPager.setCurrentItem(currentPage);
		
		if(showGuide)
		{
			// After one second the task hides guideView, if it has been set.
			delayHandler.postDelayed(new GuideHideTask(this), 1000);

		}

	}
	
	MenuPopup menuPopup;

	/**
	 * The count equals the page array length, so position % length is the position itself. For
	 * example, with 3 pages position 2 maps to page 2.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageItems.size();
		}

		/**
		 * Resets the image to the loading drawable so that a page added again shows loading until
		 * its image is displayed anew.
		 */
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((GalleryViewPager) v)
					.removeView(pageLayouts[position % pageLayouts.length]);
			ScaleImageView imageview=(ScaleImageView) ((View)(pageLayouts[position%pageLayouts.length])).findViewById(R.id.scaleImageView);
			imageview.setImageResource(R.drawable.loading);
		}

		@Override
		public Object instantiateItem(View v, int position) {
			
			ImageRef item=(ImageRef) pageLayouts[position % pageLayouts.length].getTag(R.id.tag_data_second);

			((GalleryViewPager) v).addView( pageLayouts[position % pageLayouts.length],0);

			ScaleImageView imageView=(ScaleImageView)pageLayouts[position % pageLayouts.length].findViewById(R.id.scaleImageView);
			imageView.setImageSize(item.size);
			imageView.setViewPager(viewPager);
			
			int pindex=(Integer) pageLayouts[position % pageLayouts.length].getTag(R.id.tag_data_first);
			
			// The loader gets the page index wrapped in HideLoadingTask; when run, it hides that
			// page's loading view.
			imageCache.display(item.url,imageView,imageCache.new DisplayOptions(R.drawable.loading,-1,-1,new HideLoadingTask(pindex),item.etag));

			return pageLayouts[position % pageLayouts.length];
		}

		@Override
		public boolean isViewFromObject(View v, Object key) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return v == key;
		}
		
	}
	
	class HideLoadingTask implements Runnable
	{
		private int position;
		
		HideLoadingTask(int position)
		{
			this.position=position;
		}
		
		public void run() 
		{
			// The position indexes pageLayouts directly, so it must be a valid page index.
			pageLayouts[position].findViewById(R.id.loading).setVisibility(View.GONE);
		}
		
	}
	
	//saving
	boolean saving=false;

	/**
	 * The saving flag blocks a second save until GalleryHandler clears it. Cancelling the dialog
	 * only closes it and leaves saving set.
	 */
	protected void saveAllImages() 
	{
		if(saving)
		{
			return;
		}
		saving = true;
		progressDialog = ProgressDialog.show(
				ActGalleryExplore.this, 
				getString(R.string.progress_title),
				getString(R.string.progress_message_dealing),
				true, 
				true);
		new SaveImagesThread(this).start();		
	}
	
	/**
	 * Returns -1 when external storage is not mounted, 1 on any exception, and 0 otherwise. A null
	 * Uri or a null stream also returns 0. It runs on a worker thread and reads the drawable of
	 * the given ImageView.
	 */
	public int saveImage(String title,ImageView snsImage)
	{
		// 如果外部存储不可用 / 防止内存卡损坏
		if (!FileUtil.isExternalStorageMounted()) 
        {   
               return -1;
        }
		try
		{
			Uri imgUri=ImageStreamLoader.createImageUri(this, title, getResources().getString(R.string.save_img_dir_name));
			
			if(imgUri!=null)
			{
				OutputStream os=getContentResolver().openOutputStream(imgUri); 
			               //创建输出流
				if(os!=null)
				{
					// If compressing or flushing throws, the finally block deletes the new entry
					// so no empty image is left. The exception then reaches the outer catch, which
					// returns 1.
					boolean written=false;
					try
					{
						// Only a BitmapDrawable can be saved; any other drawable throws
						// ClassCastException here, which leads to a result of 1.
						BitmapDrawable bd=(BitmapDrawable)snsImage.getDrawable();
						Bitmap bitmap=bd.getBitmap();			
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);			
						os.flush();
						written=true;
					}
					finally
					{
						os.close();
						if(!written)
						{
							getContentResolver().delete(imgUri, null, null);
						}
					}
				}
				
				//发送广播通知，用户更新相册
				String sdDir = null;				   
			   //得到外部存储设备的目录
				sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();  
			       
				// Two scan requests are sent: one for the content Uri, and one for a file path
				// built from the public Pictures folder, the save folder name and the title.
				Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,imgUri);		   
				this.sendBroadcast(intent);
				
				String filename=getResources().getString(R.string.save_img_dir_name);
				Intent intent2=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+sdDir+"/"+filename+"/"+title));
				this.sendBroadcast(intent2);
			}								
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	
	private boolean pendingRestore=false;

	@Override
	public void onPageScrollStateChanged(int arg0) {
		

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

		

	}

	/**
	 * With titles, the entry at the selected index is shown, so the list needs an entry for every
	 * page. Without titles, index 2 of 5 images shows "3/5".
	 */
	@Override
	public void onPageSelected(int arg0) {
		
		
		TextView menu_title=(TextView)this.findViewById(R.id.menu_title);
		if(titles!=null)
		{
			menu_title.setText(titles.get(arg0));
		}
		else
		{
			menu_title.setText((arg0+1)+"/"+imageItems.size());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebUtils.markLoad((Context) this, "explore-ActGalleryExplore");
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebUtils.markClick((Context) this, "explore-ActGalleryExplore");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A drop-down menu built from a layout. Its save item saves the current image, and its share
	 * item is hidden and only dismisses the popup.
	 */
	class MenuPopup
	{
		private PopupWindow popupWindow;
		
		private View contentView;
		private Context context;
		private LayoutInflater inflater;
		private View anchorView;
		private int layoutRes;
		
		public MenuPopup(Context context,int layoutRes,View anchorView)
		{
			this.context=context;
			this.layoutRes=layoutRes;
			this.anchorView=anchorView;
			
			init();
		}

		
		public void init()
		{
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			contentView= inflater.inflate(layoutRes, null);
			popupWindow= new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);                   
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			
			// An empty background drawable is set, which PopupWindow needs on older platform
			// releases to close on outside touches and the back key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			contentView.findViewById(R.id.menu_save).setOnClickListener(new MenuSaveClickListener(this));

			contentView.findViewById(R.id.menu_share).setVisibility(View.GONE);
			contentView.findViewById(R.id.menu_share).setOnClickListener(new MenuShareClickListener(this));

		}
		
		public void show()
		{            		
			// Showing only when the popup is hidden avoids a second showAsDropDown on a popup that
			// is already open.
			if(!popupWindow.isShowing())
			{     
				popupWindow.showAsDropDown(anchorView, 0, 0);
				popupWindow.update();
			}
		}
		
		public void dismiss()
		{
			if(popupWindow!=null&&popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
		}
		
	}


	/** Saving ends here: 10 saved, 11 failed. */
	static class GalleryHandler extends Handler {
		final WeakReference<ActGalleryExplore> activityRef;

		GalleryHandler(ActGalleryExplore activity) {
			activityRef = new WeakReference<ActGalleryExplore>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActGalleryExplore activity = activityRef.get();
			// Only codes 10 and 11 are handled; every other message is ignored.
			if (activity == null || (msg.what != 10 && msg.what != 11)) {
				return;
			}
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// Clearing the flag allows the next save.
			activity.saving = false;
			ToastUtil.showToastText(activity, activity.getString(msg.what == 10 ? R.string.save_success : R.string.save_failed));
		}
	}

	/** Saves the picture on show. */
	static class SaveImagesThread extends Thread {
		final ActGalleryExplore activity;

		SaveImagesThread(ActGalleryExplore activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Reads the current page from the worker thread. The file name is a 14-digit timestamp
			// in the pattern yyyyMMddHHmmss followed by ".png".
			LinearLayout page = activity.pageLayouts[activity.viewPager.getCurrentItem()];
			int result = activity.saveImage(DateUtils.formatTime(DateUtils.currentTimeMillis(), "yyyyMMddHHmmss") + ".png",
					(ImageView) page.findViewById(R.id.scaleImageView));
			// Only 0 counts as success, so both -1 (no storage) and 1 (an exception) are reported
			// as failures.
			activity.delayHandler.sendEmptyMessage(result == 0 ? 10 : 11);
		}
	}

	static class GalleryBackClickListener implements View.OnClickListener {
		final ActGalleryExplore activity;

		GalleryBackClickListener(ActGalleryExplore activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	static class GalleryMenuClickListener implements View.OnClickListener {
		final ActGalleryExplore activity;

		GalleryMenuClickListener(ActGalleryExplore activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.menuPopup.show();
		}
	}

	/** Hides the swipe guide a moment after it shows. */
	static class GuideHideTask implements Runnable {
		final ActGalleryExplore activity;

		GuideHideTask(ActGalleryExplore activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.guideView != null) {
				activity.guideView.setVisibility(View.GONE);
			}
		}
	}

	class MenuSaveClickListener implements View.OnClickListener {
		final MenuPopup popup;

		MenuSaveClickListener(MenuPopup popup) {
			this.popup = popup;
		}

		@Override
		public void onClick(View v) {
			// The popup is dismissed before the save starts, so the progress dialog is shown
			// without the menu over it.
			popup.dismiss();
			saveAllImages();
		}
	}

	class MenuShareClickListener implements View.OnClickListener {
		final MenuPopup popup;

		MenuShareClickListener(MenuPopup popup) {
			this.popup = popup;
		}

		@Override
		public void onClick(View v) {
			popup.dismiss();
		}
	}
}
