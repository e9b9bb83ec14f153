/*
 * Sticker grid cell that inflates emoji_item into itself and sizes the inner icon to the width and
 * height given. setItemData stores the bean and asks the LocalStickerData singleton for the
 * thumbnail, which may arrive later through setIconBitmap.
 */
package com.sylelin.xvideo.video.container.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.video.container.emoji.bean.EmojiBean;

public class EmojiItem extends RelativeLayout {

	public ImageView mIcon;
	private EmojiBean mItemData;

	public EmojiItem(Context context,int width,int heigtht) {
		super(context);
		initView(width,heigtht);
	}

	private void initView(int width,int heigtht) {
		LayoutInflater.from(getContext()).inflate(R.layout.emoji_item, this, true);
		setBackgroundResource(R.drawable.emoji_item_selector);
		mIcon = (ImageView) findViewById(R.id.emoji);
		// The cast needs the icon's parent in emoji_item to be a RelativeLayout, because
		// LayoutParams here resolves to RelativeLayout.LayoutParams.
		LayoutParams layoutParams = (LayoutParams) mIcon.getLayoutParams();
		layoutParams.width=width;
		layoutParams.height=heigtht;
		mIcon.setLayoutParams(layoutParams);
	}

	public EmojiBean getItemData() {
		return mItemData;
	}

	public void setItemData(EmojiBean data) {
		mItemData = data;
		LocalStickerData.getInstance().loadEmojiThumbnail(this, data);
	}
	
	public void setIconBitmap(Bitmap bmp) {
		mIcon.setImageBitmap(bmp);
	}

}
