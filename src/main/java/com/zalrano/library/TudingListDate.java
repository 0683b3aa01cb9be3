/*
 * Holds one page of list items with its offset and paging flags.
 */
package com.zalrano.library;

import java.util.List;

public class TudingListDate {

	public List<Object> list;

	public int offset;
	
	public boolean hasNextPage;
	
	public boolean isAppend;
}
