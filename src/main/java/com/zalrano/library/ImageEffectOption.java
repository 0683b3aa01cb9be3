/*
 * Lists the image filter effects. Each one carries an index, a string resource id for its label, a
 * tag and a frame model value. Declaration order does not follow index order, so code that needs
 * the index must call getOptionIndex rather than ordinal().
 */
package com.zalrano.library;

import com.zalrano.activity.R;

public enum ImageEffectOption
{
	/**
	 * Tags here are index plus 100, for example rise 3 gives 103; hudson breaks the pattern with
	 * index 5 and tag 131.
	 */
	effect_normal( 0, R.string.TKN_text_effect_normal ,100 ,0 ),
	effect_rise( 3, R.string.TKN_text_effect_rise ,103 ,0 ),
	
	effect_amaro( 2, R.string.TKN_text_effect_amaro ,102 ,0 ),
	effect_aibao( 14, R.string.TKN_text_effect_aibao ,114 ,0 ),
	
	effect_hudson( 5, R.string.TKN_text_effect_hudson ,131 ,0 ),
	effect_valencia( 17, R.string.TKN_text_effect_valencia ,117 ,0 ),
	
	effect_eirlybird( 9, R.string.TKN_text_effect_eirlybird ,109 ,0 ),
	effect_xproii( 6, R.string.TKN_text_effect_xproii ,106 ,0 ),
	
	effect_sutro( 10, R.string.TKN_text_effect_sutro ,110 ,0 ),
	effect_violet( 1, R.string.TKN_text_effect_violet ,101 ,0 ),
	
	effect_nashville( 18, R.string.TKN_text_effect_nashville ,118 ,0 ),
	effect_polar( 4, R.string.TKN_text_effect_polar ,104 ,0 ),
	
	effect_lomofi( 7, R.string.TKN_text_effect_lomofi ,107 ,0 ),
	effect_brannan( 12, R.string.TKN_text_effect_brannan ,112 ,0 ),
	
	effect_inkwell( 13, R.string.TKN_text_effect_inkwell ,113 ,0 ),
	effect_gothic( 8, R.string.TKN_text_effect_gothic ,108 ,0 ),
	
	effect_toaster( 11, R.string.TKN_text_effect_toaster ,111 ,0 ),
	effect_1977( 20, R.string.TKN_text_effect_1977 ,120 ,0 ),
	
	/**
	 * Indices 0 to 20 appear except 15 and 16, so they cannot serve directly as positions in an
	 * array of the 19 constants.
	 */
	effect_classic( 19, R.string.TKN_text_effect_classic ,119 ,0 ),;
	
	private int _imageEffectOptionIndex;
	private int	_imageEffectOptionName;
	private int	_imageEffectOptionTag;
	/**
	 * Every constant passes 0 for this value.
	 */
	private int _imageEffectOptionFrameModel;
	
	private ImageEffectOption( int optionIndex, int optionName, int optionTag ,int optionPhotoFrameModel)
	{
		_imageEffectOptionIndex = optionIndex;
		_imageEffectOptionName = optionName;
		_imageEffectOptionTag = optionTag;
		_imageEffectOptionFrameModel = optionPhotoFrameModel;
	}

	public int getOptionIndex()
	{
		return _imageEffectOptionIndex;
	}

	/**
	 * Returns a resource id, not text; resolve it through Resources.getString.
	 */
	public int getName()
	{
		return _imageEffectOptionName;
	}
	
	public int getOptionTag()
	{
		return _imageEffectOptionTag;
	}
	
	public int getPhotoFrameModel()
	{
		return _imageEffectOptionFrameModel;
	}
}
