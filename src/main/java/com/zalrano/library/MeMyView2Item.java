/*
 * Lets each row item report which TYPE of entry it represents.
 */
package com.zalrano.library;

/**
 *	首页-我的图片的PHOTO,或分类头(无图),或创建时间头
 * 
 */
public interface MeMyView2Item
{

	enum TYPE
	{
			MORE, DEFAULT, CALENDAR,
	}

	public TYPE getType();

}
