/*
 * Keeps six shared lists of string-keyed row maps in one lazily created instance, so that screens
 * can store loaded rows and read them back later. Each list has a setter that replaces the held
 * reference and an add method that appends to the list already held. Every field starts null, so
 * an add call needs a set call with a non-null list first, or addAll throws NullPointerException.
 */
package cn.com.rentera.lsdqt.bin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保存用户不同操作时存放的数据
 */
public class ClassBin
{
	public ArrayList<HashMap<String, Object>> getBooklist()
	{
		return booklist;
	}

	public void setBooklist(ArrayList<HashMap<String, Object>> booklist)
	{
		this.booklist = booklist;
	}
	
	
	/**
	 * Appends the given rows after the ones already held; needs setBooklist to have stored a list
	 * first.
	 */
	public void addBooklist(ArrayList<HashMap<String, Object>> booklist)
	{
		this.booklist.addAll(booklist);
	}

	/**
	 * Created on the first getInstance call and then returned by every later call.
	 */
	private static ClassBin classbin;
	private ArrayList<HashMap<String, Object>> booklist;
	private ArrayList<HashMap<String, Object>> cadreList;
	private ArrayList<HashMap<String, Object>> currentNewsList;
	private ArrayList<HashMap<String, Object>> newsComment;
	private ArrayList<HashMap<String, Object>> advancedList;
	private ArrayList<HashMap<String, Object>> flaglist;

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private ClassBin()
	{
	}

	public static ClassBin getInstance()
	{
		if (classbin == null)
		{
			classbin = new ClassBin();
		}
		return classbin;
	}

	public ArrayList<HashMap<String, Object>> getCurrentNewsList()
	{
		return currentNewsList;
	}

	public void setCurrentNewsList(ArrayList<HashMap<String, Object>> currentNewsList)
	{
		this.currentNewsList = currentNewsList;
	}
	
	public void addCurrentNewsList(ArrayList<HashMap<String, Object>> currentNewsList)
	{
		this.currentNewsList.addAll(currentNewsList);
	}
	
	public void setNewsComment(ArrayList<HashMap<String, Object>> newsComment)
	{
		this.newsComment = newsComment;
	}
	
	public void addNewsComment(ArrayList<HashMap<String, Object>> newsComment)
	{
		this.newsComment.addAll(newsComment);
	}
	
	public ArrayList<HashMap<String, Object>> getNewsComment()
	{
		return this.newsComment;
	}

	public void setCadreList(ArrayList<HashMap<String, Object>> cadreList)
	{
		this.cadreList = cadreList;
	}
	
	/**
	 * The list fragment calls this for each load-more page, after setCadreList has stored the
	 * first page.
	 */
	public void addCadreList(ArrayList<HashMap<String, Object>> cadreList)
	{
		this.cadreList.addAll(cadreList);
	}
	

	public ArrayList<HashMap<String, Object>> getCadreList()
	{
		return cadreList;
	}

	public ArrayList<HashMap<String, Object>> getAdvancedList()
	{
		return advancedList;
	}

	public void setAdvancedList(ArrayList<HashMap<String, Object>> advancedList)
	{
		this.advancedList = advancedList;
	}
	
	public void addAdvancedList(ArrayList<HashMap<String, Object>> advancedList)
	{
		this.advancedList.addAll(advancedList);
	}

	public ArrayList<HashMap<String, Object>> getFlagList()
	{
		return flaglist;
	}

	public void setFlagList(ArrayList<HashMap<String, Object>> flagList)
	{
		this.flaglist = flagList;
	}
	
	public void addflagList(ArrayList<HashMap<String, Object>> flagList)
	{
		this.flaglist.addAll(flagList);
	}
}
