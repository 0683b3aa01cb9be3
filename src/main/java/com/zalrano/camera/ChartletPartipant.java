/*
 * Builds and drives a sticker picker inside a given root view. initView reads the bar list from
 * the shared watermark store, adds an album title plus one title per entry that has zip data, and
 * fills the item list with two-sticker rows for entry 0. A title click sends its tag to onUpdate,
 * which either opens the device album or recolors the titles and rebuilds the rows for that entry.
 * A sticker click goes to doDraw, which hands the sticker's path to the activity. Every view
 * method uses rootView, and onDestroy clears it, after which the add and show methods throw.
 */
package com.zalrano.camera;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.activity.R;
import com.zalrano.effect.datastructure.zip.BWaterMarkItem;
import com.zalrano.effect.store.td.TDWaterMarkItem;
import com.zalrano.effect.store.td.TDWaterMarkStore;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.AndroidUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ChartletPartipant
{
	private Logger logger = Logger.getLogger(ChartletPartipant.class);

	public static final byte MAX_CHARTLET_LIMIT = 5;

	/**
	 * Tag of the album title; onUpdate treats a parsed tag equal to this as the album entry rather
	 * than a sticker index.
	 */
	public static final int STICKER_ALBUM_TAG = 100;

	private ZalraNoCameraActivity context;

	private TDWaterMarkStore store = null;

	/**
	 * Snapshot taken by initView; createItemList indexes into it, while onUpdate reads sizes from
	 * the store again.
	 */
	private ArrayList<TDWaterMarkItem> storeList;

	private View rootView;

	private Button dispearButton;

	
	public ChartletPartipant(ZalraNoCameraActivity ctx, View rootview)
	{
		this.context = ctx;
		this.rootView = rootview;
		
		// Uses the current login's user ID and security key; the SoftReference is dereferenced at
		// once, so the field keeps a strong reference.
		store = new SoftReference<TDWaterMarkStore>(TDWaterMarkStore.getInstance(ctx, LoginModel.getInstance().getUserID(),
			LoginModel.getInstance().getSecurityKey(), "https://m.stickers.example/index.php")).get();
	}

	private View.OnClickListener dispearBtnClicked = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			dispareChartletBoard();
		}
	};
	/**
	 * Shared by the album title and every sticker title, whose tag is either STICKER_ALBUM_TAG or
	 * the entry's position in storeList.
	 */
	private View.OnClickListener titleSelected = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			onUpdate( v.getTag());
		}

	};

	private View.OnClickListener itemSelected = new View.OnClickListener()
	{

		public void onClick(View v)
		{
				  logger.debug("tag:" +v.getTag().toString() + "|" + v.getClass().getName()
						  + "|" + v.getVisibility() );
				  Object object = v.getTag();
				  // Only sticker images carry a WaterMarkStickItem tag; clicks with any other tag
				  // are ignored.
				  if (object != null && object instanceof BWaterMarkItem.WaterMarkStickItem)
				  {
						BWaterMarkItem.WaterMarkStickItem ws = (BWaterMarkItem.WaterMarkStickItem) object;
						doDraw(ws);
				  }
		}
	};
	/**
	 * Added before any sticker title, so the album title is child 0 of the title list and onUpdate
	 * can count sticker titles from child 1.
	 */
	private void addAlbumPort()
	{
		RelativeLayout t_layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.filter_chartlet_title,
			null, false);
		TextView title = ((TextView) t_layout.findViewById(R.id.chartlet_title));
		title.setText(R.string.TKN_text_sticker_from_album);
		t_layout.setTag(STICKER_ALBUM_TAG);
		t_layout.setOnClickListener(titleSelected);
		this.addTitleView(t_layout);
	}
	/**
	 * Forwards the album image to the activity under the id "100", the same number that onUpdate
	 * passes when it opens the album.
	 */
	public void doDrawAlbum(Uri uri)
	{
		this.context.addMarkItemFromAlbum("100", uri);
	}
	
	/**
	 * Must run before any title click because it fills storeList; createItemList(0) expects entry
	 * 0 to exist and to have zip data. Titles are appended to the list, not replaced.
	 */
	public void initView()
	{
		storeList = store.doGetBar();
		addAlbumPort();
		int size = storeList.size();
		for (int i = 0; i < size; i++)
		{
			TDWaterMarkItem item = storeList.get(i);
			BWaterMarkItem data = item.mZipDS;
			// Entries without zip data get no title, but the tag is still the list index i, so the
			// tags may skip numbers.
			if (data != null)
			{
				RelativeLayout t_layout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.filter_chartlet_title, null, false);
				TextView title = ((TextView) t_layout.findViewById(R.id.chartlet_title));
				title.setText(AndroidUtil.isChineseLanguage()? data.spname_zh : data.spname_en);
				// Only the first title starts highlighted, to match the rows built for index 0
				// below.
				if (i == 0)
				{
					title.setTextColor(this.context.getResources().getColor(R.color.chartlet_title_focus_color));
				}
				t_layout.setTag(i);
				t_layout.setOnClickListener(titleSelected);
				this.addTitleView(t_layout);
			}

		}

		createItemList(0);
		// Removes the listener from the button found by an earlier call before the button is
		// looked up again.
		if(dispearButton!=null)dispearButton.setOnClickListener(null);
		dispearButton = null;
		dispearButton = (Button) this.rootView.findViewById(R.id.chartlet_title_dispear_btn);
		dispearButton.setOnClickListener(this.dispearBtnClicked);

	}

	public void refresh()
	{
		if (store != null)
		{
			store.refresh();
		}
	}

	public View createItemView(Context context, int layoutId)
	{
		return LayoutInflater.from(context).inflate(layoutId, null, false);
	}

	/**
	 * Throws once onDestroy has cleared rootView.
	 */
	public void addItemView(View view)
	{
		if (this.rootView == null)
		{
			throw new ChartletPartipantExctption();
		}
		LinearLayout t_list = (LinearLayout) this.rootView.findViewById(R.id.chartlet_item_list);
		t_list.addView(view);
	}

	public void addTitleView(View view)
	{
		if (this.rootView == null)
		{
			throw new ChartletPartipantExctption();
		}
		LinearLayout t_list = (LinearLayout) this.rootView.findViewById(R.id.chartlet_title_list);
		t_list.addView(view);
	}

	public void showChartletBoard()
	{
		if (this.rootView == null)
		{
			throw new ChartletPartipantExctption("Not initalize");
		}
		this.rootView.setVisibility(View.VISIBLE);
	}
	public boolean isVisibility(){
		return this.rootView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Unlike showChartletBoard, this returns quietly when rootView is null.
	 */
	public void dispareChartletBoard()
	{
		if (this.rootView == null)
		{
			return;
		}
		this.rootView.setVisibility(View.GONE);
	}
	public void doDraw(final BWaterMarkItem.WaterMarkStickItem ws)
	{
		logger.info("doDraw-"+ws.image);
		String tmp = ws.image;
		if(tmp.startsWith("file:///android_asset/")){
			tmp = tmp.substring("file:///android_asset/".length());
			logger.debug(tmp);
		}else if(tmp.startsWith("file://")){
			logger.debug(tmp);
		}
		this.context.addMarkItem(ws.sub_id,tmp);
	}

	public void createImage()
	{

	}

	public void onGet()
	{

	}
	public void onUpdate(final Object tag)
	{
		int index ;
		try
		{
			// Parses the tag's string form, so Integer tags and numeric strings both work; a
			// non-numeric tag is rethrown as ChartletPartipantExctption.
			index = Integer.parseInt(tag.toString());
		}
		catch (NumberFormatException e)
		{
			throw new ChartletPartipantExctption(e);
		}
		if (index != STICKER_ALBUM_TAG)
		{
			if (index > store.doGetBar().size())
			{
				throw new ChartletPartipantExctption("Tag is unselect.");
			}
			int count = store.doGetBar().size();
			// child 0 is the album title, so sticker titles start at 1
			for (int i = 1, size =count + 1; i < size; i++)
			{
				View view = ((LinearLayout) this.rootView.findViewById(R.id.chartlet_title_list)).getChildAt(i);
				if (view instanceof RelativeLayout)
				{
					final TextView tx = (TextView) view.findViewById(R.id.chartlet_title);
					 
					// Title child i shows entry i-1, so for index 2 the child at position 3 is
					// highlighted and every other sticker title is reset.
					if (i == index + 1)
					{
						// The color changes are posted to each view's queue, not applied directly.
						tx.post(new Runnable(){

							public void run()
							{
								tx.setTextColor(context.getResources().getColor(R.color.chartlet_title_focus_color));
							}});
						
					}
					else
					{
						tx.post(new Runnable(){
							public void run()
							{
							tx.setTextColor(context.getResources().getColor(R.color.chartlet_title_normal_color));
							}});
						
						
					}
				}

			}
			// The old sticker rows are cleared before the rows of the chosen entry are added.
			LinearLayout t_layout = (LinearLayout) this.rootView.findViewById(R.id.chartlet_item_list);
			t_layout.removeAllViews();
			createItemList(index);
		}
		else
		{
			// pick image from album.
			if (!this.context.isMarkItemFull())
			{
				AndroidUtil.gotoAlbumView(this.context, 100);
			}
		}
	}

	/**
	 * Refreshes the store first, then drops the button listener and rootView.
	 */
	public void onDestroy()
	{
		this.refresh();
		if (this.rootView != null)
		{
			if(dispearButton!=null)dispearButton.setOnClickListener(null);
			dispearButton = null;
			this.rootView = null;
			
			
		}

	}

	protected final Bitmap read(String str)
	{
		logger.debug("read -> "+str);
		if (context == null)
		{
			throw new ChartletPartipantExctption("Context null.");
		}
		byte[] buf = new byte[1024];
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		if(str.startsWith("file:///android_asset/")){
			String assetPath = str.substring("file:///android_asset/".length());
			logger.debug(assetPath);
			AssetManager mAssetManager = context.getAssets();
			try
			{
				is = mAssetManager.open(assetPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}else if(str.startsWith("file://")){
			String imgPath = str.substring("file://".length());
			try
			{
				is = new FileInputStream(imgPath);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}else{
			try
			{
				is = new FileInputStream(str);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			
		}
		if (is == null)
		{
			throw new ChartletPartipantExctption("Not finded. Can't read.");
		}
		try
		{
			bos = new ByteArrayOutputStream();
			int len;
			// Copies in 1024-byte chunks and stops once read returns 0 or -1.
			while ((len = is.read(buf)) > 0)
			{
				bos.write(buf, 0, len);
			}
			byte[] data = bos.toByteArray();
			Bitmap bit = BitmapFactory.decodeByteArray(data, 0, bos.toByteArray().length);

			return bit;
		}
		catch (IOException e)
		{
			throw new ChartletPartipantExctption("IOException");
		}
		finally
		{

			// Both streams are closed on every path, including after a successful decode.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(bos!=null){
				try
				{
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lays out the stickers of entry index two per row; for five stickers the rows are (0,1),
	 * (2,3) and (4, empty).
	 */
	private void createItemList(int index)
	{
		int size = storeList.get(index).mZipDS.mStickers.size();

		// two stickers per row
		for (int i = 0; i < size; i += 2)
		{
			BWaterMarkItem.WaterMarkStickItem left = storeList.get(index).mZipDS.mStickers.get(i);
			BWaterMarkItem.WaterMarkStickItem right = null;
			if (i + 1 < size)
			{
				right = storeList.get(index).mZipDS.mStickers.get(i + 1);
			}

			LinearLayout i_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.filter_chartlet_item,
				null, false);
			ImageView img1 = (ImageView) i_layout.findViewById(R.id.filter_chartlet_item_image1);
			ImageView img2 = (ImageView) i_layout.findViewById(R.id.filter_chartlet_item_image2);
			TextView tx = (TextView) i_layout.findViewById(R.id.filter_chartlet_item_context);
			
			
			// Each bitmap is read synchronously on the calling thread while the rows are built.
			img1.setImageBitmap(read(left.image));
			img1.setVisibility(View.VISIBLE);
			img1.setTag(left);
			img1.setOnClickListener(itemSelected);
			if (i + 1 < size)
			{
				img2.setImageBitmap(read(right.image));
				img2.setVisibility(View.VISIBLE);
				img2.setTag(right);
				img2.setOnClickListener(itemSelected);
			}
			else
			{
				// INVISIBLE rather than GONE, so a lone sticker keeps the width of a full row.
				img2.setVisibility(View.INVISIBLE);
				img2.setOnClickListener(null);
			}
			// The row caption comes from the left sticker only.
			tx.setText(left.tag);
			this.addItemView(i_layout);
		}
	}

}
