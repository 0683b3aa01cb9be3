/*
 * Contract for a paged list source: a refresh flag, a total count, a since-id cursor, and the
 * items themselves.
 */
package com.zalrano.library.standard;

import java.util.List;

public interface IV2ListDS {
	public void	setIsRefresh(boolean isRefresh);
	public boolean isRefresh();
	
	public int getTotalNum();
	public String getSinceId();
	
	public void setTotalNum(int num);
	public void setSinceId(String id);
	
	public List<?>getList();
}
