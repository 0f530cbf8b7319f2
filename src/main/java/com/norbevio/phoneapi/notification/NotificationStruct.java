/*
 * Holds one scheduled notification and converts it to and from a colon-separated record, with
 * records joined by semicolons into the one string NotificationUtil stores. Parse reads the six
 * fields and derives repeatDuration from the repeat type, and toConfig writes the same six fields
 * back, so repeatDuration is never stored and is recomputed on every load.
 */
package com.norbevio.phoneapi.notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationStruct {
	public String shortTitle = "xxx";
	public String title = "xxx";
	public String content = "xxx";
	/**
	 * Epoch milliseconds from which repeat periods are counted.
	 */
	public long startTime;
	public long repeatType;
	public long repeatDuration;
	/**
	 * Epoch milliseconds the entry must pass before it fires again; stays 0 until first sent.
	 */
	public long lastNotiTime;
	
	public void Parse(String config)
	{
		// Needs at least six fields. Fields 3 and 4 must be decimal longs, field 5 one or empty
		// (never notified; the limit -1 keeps it), or parsing throws.
		String[] configArr = config.split(":", -1);
		this.shortTitle = configArr[0];
		this.title = configArr[1];
		this.content = configArr[2];
		this.startTime = Long.parseLong(configArr[3]);
		this.repeatType = Long.parseLong(configArr[4]);
		if(!configArr[5].isEmpty())
		{
			this.lastNotiTime = Long.parseLong(configArr[5]);
		}
		// Type 3 gives 604800000 ms, 2 gives 86400000 and 1 gives 3600000; any other value,
		// including 0, falls back to one minute.
		if(this.repeatType == NotificationUtil.Repeat_Week)
		{
			this.repeatDuration = 1000*60*60*24*7;
		}
		else if(this.repeatType == NotificationUtil.Repeat_Day)
		{
			this.repeatDuration = 1000*60*60*24;
		}
		else if(this.repeatType == NotificationUtil.Repeat_Hour)
		{
			this.repeatDuration = 1000*60*60;
		}
		else
		{
			this.repeatDuration = 1000*60;
		}
	}
	
	public String toConfig()
	{
		/*
		 * shortTitle:title:content:mstime:repeattype:laststime
		 */
		return this.shortTitle + ":" +
			   this.title + ":" +
			   this.content + ":" +
			   this.startTime + ":" +
			   this.repeatType + ":" + 
			   this.lastNotiTime;
	}
	
	/*
	 * a:b;a:b
	 */
	public static String listToConfig(List<NotificationStruct> list)
	{
		// An empty list yields "", which configToList reads back as an empty list.
		String result = "";
		for(int i = 0;i<list.size();i++){
			if(i != 0)
			{
				result += ";";
			}
			NotificationStruct notificationStruct = list.get(i);
			result += notificationStruct.toConfig();
		}
		return result;
	}
	
	public static List<NotificationStruct> configToList(String configList)
	{
		List<NotificationStruct> list = new ArrayList<NotificationStruct>();
		if(configList == null || configList.isEmpty())
		{
			return list;
		}
		String[] configListArr = configList.split(";");
	    for(int i = 0;i<configListArr.length;i++)
	    {
	    	NotificationStruct notiStruct = new NotificationStruct();
	    	notiStruct.Parse(configListArr[i]);
	    	list.add(notiStruct);
	    }
	    return list;
	}
}
