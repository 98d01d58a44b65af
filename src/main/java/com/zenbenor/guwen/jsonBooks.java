/*
 * Loads the book catalogue, and then each book's pages, from JSON. ReadJsonBooks reads books.json
 * from the assets and then an optional books.json in the app's files directory, and joins them in
 * m_books with the asset books first. Each catalogue entry becomes a CBook, and its name goes to
 * MainActivity.AddBook in the same order. A CBook holds only file names until LoadAll reads its
 * page file into bookPage objects and its directory file into MyDirInfo items. m_nEnc chooses
 * decryption through util.decJson, and m_is_assets chooses between the assets and the files
 * directory.
 */
package com.zenbenor.guwen;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class jsonBooks {

	/**
	 * One book. The catalogue fills the name, file and enc fields; m_Pages stays null and
	 * m_dirItems stays empty until LoadAll runs.
	 */
	public class CBook{
		//Book内容
		public String m_strBookName;	//名称
		public String m_strBookJson;	//json对应内容的文件路径名 .json
		public String m_strBookDirFileName; //目录
		public String m_strBookDirName;
		/**
		 * Greater than zero makes both readers open their file through util.decJson instead of
		 * reading it directly. It is set from the catalogue's "enc" value.
		 */
		public int m_nEnc = 0; 
		public int m_nPageTotal;
		public bookPage[] m_Pages;
		/**
		 * Index into m_Pages. The constructor sets -1, meaning no page is selected, and every
		 * navigation method returns null while it is negative.
		 */
		public int m_nCurrentPage;
		public List<MyDirInfo>m_dirItems;
		/**
		 * The net catalogue sets this to false, so that book's files are read relative to
		 * getFilesDir() instead of the assets.
		 */
		public boolean m_is_assets = true;
		
	
 	    /**
 	     * Only stores names; no file is read here.
 	     */
 	    public CBook(String strBookJson,String strBookDirJson)
 	    {
 	    	m_strBookName = "";
			m_strBookJson = "";
			m_strBookDirFileName = "";
			m_strBookDirName = "";
			m_nEnc = 0; 
			m_nPageTotal = 0;
			m_nCurrentPage = -1;
			m_dirItems = new ArrayList<MyDirInfo>();
			
 	    	m_strBookJson = strBookJson;
			m_strBookDirFileName = strBookDirJson;
			
			// The folder prefix is the book file name cut at ".json", e.g. "shiji.json" gives
			// "shiji". A name of length 0 or 1 leaves it empty.
			if(m_strBookJson.length()>1)
			{
				int index=m_strBookJson.indexOf(".json");
				m_strBookDirName = m_strBookJson.substring(0, index);	
			}
	       
 	    }
 	    
 	    /**
 	     * Any index outside 0..length-1 gives null instead of throwing.
 	     */
 	    public bookPage GetCurrentPage()	//返回m_nCurrentPage对应的页面对象
 	    {
 	    	if(m_nCurrentPage<0)
 	    		return null;
 	    	if(m_nCurrentPage>=m_Pages.length)
 	    		return null;
 	    	return m_Pages[m_nCurrentPage];
 	    }
 	    /**
 	     * Advances only when a later page exists. With 5 pages and index 4 it shows a toast,
 	     * returns null and keeps 4. On success the new index is saved for the book at
 	     * UserManager.s_nBookCurrentIndex.
 	     */
 	    public bookPage GetNextPage()
 	    {
 	    	if(m_nCurrentPage<0)
 	    		return null;
 	    	if(m_nCurrentPage>=m_Pages.length-1)
 	    	{
 	    		util.ShowToastCenter("已是本类目最后一篇，不能再向后",Toast.LENGTH_LONG);
 	    		return null;
 	    	}
 	    	m_nCurrentPage++;
 	    	MainActivity.s_this.m_UserManager.SaveCurrentBookInfo(UserManager.s_nBookCurrentIndex, m_nCurrentPage);
 	    	return m_Pages[m_nCurrentPage];
 	    }
 	   /**
 	    * The reverse of GetNextPage: at index 0 or below it shows a toast and returns null;
 	    * otherwise it steps back one page and saves the new index.
 	    */
 	   public bookPage GetPrevPage()
	    {
		   if(m_nCurrentPage<=0)
		   {
			   util.ShowToastCenter("已是本类目第一篇，不能再向前。",Toast.LENGTH_LONG);	
			   return null;
		   }
		   if(m_nCurrentPage>=m_Pages.length)
			   return null;
		   m_nCurrentPage--;
		   MainActivity.s_this.m_UserManager.SaveCurrentBookInfo(UserManager.s_nBookCurrentIndex, m_nCurrentPage);
		   return m_Pages[m_nCurrentPage];
	    }
	   /**
	    * Reads the pages first, then the directory. Both readers only log their errors, so a
	    * failed read can leave fields unset or partly filled.
	    */
	   public void LoadAll()
	   {
		   ReadJsonBook(m_strBookJson);
		   ReadJsonBookDir(m_strBookDirFileName);
	   }
	   /**
	    * Expects a top-level "pages" array. Each page needs "name", "url", "sx" and a "sentences"
	    * array, and each sentence needs "En", "Cn", "mp3" and "note". A missing key throws a
	    * JSONException, which the catch only logs.
	    */
	   public void ReadJsonBook(String strFileName)
	   {
		   InputStream input;
			// Holds the last sentence's En text, so the catch can log which sentence was being
			// parsed when it failed.
			String en = "";
			Log.i("ReadJsonBook:", strFileName);
			if(strFileName.isEmpty())
				return;
			try {
				int i;
				if(m_nEnc>0)
					input = util.decJson(MainActivity.s_this, strFileName,m_is_assets);
				else
				{
					if( m_is_assets)
					{
						AssetManager assets = MainActivity.s_this.getAssets();
						input = assets.open(strFileName);
					}
					else
					{
						// Only the local parameter is rebuilt into a full path; m_strBookJson
						// keeps the relative name.
						String strFilePath = MainActivity.s_this.getFilesDir()+ File.separator;
						strFileName = strFilePath + strFileName;
						input = new FileInputStream(strFileName);
					}
				}
				
                // assets.open and FileInputStream throw rather than return null, so this check
                // only covers the result of decJson.
                if(input==null)
                	return;
                
                InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");  
                BufferedReader bufReader = new BufferedReader(inputStreamReader);  
                String line="";  
                StringBuilder Result=new StringBuilder(); 
                // readLine drops line breaks, and the lines are joined as they are; JSON does not
                // need breaks between tokens.
                while((line = bufReader.readLine()) != null)  
                    Result.append(line); 				
			    bufReader.close();
			    inputStreamReader.close();
			    
			    // An empty file returns with m_Pages unchanged.
			    if(Result.length()<1)
			    	return;

				JSONObject jsonObject = new JSONObject(Result.toString());  
				JSONArray jsonArray = jsonObject.getJSONArray("pages");
				m_nPageTotal= jsonArray.length();
				// The array is sized before parsing, so a page that fails to parse leaves its slot
				// and every later slot null.
				m_Pages = new bookPage[m_nPageTotal]; 
				
				for(int j=0;j<jsonArray.length();j++)
		        {
		        	JSONObject oj = jsonArray.getJSONObject(j);
		        	String strName= oj.getString("name");
		        	String strURL= oj.getString("url");
		        	String strAppreciation= oj.getString("sx");
		        	
		        	JSONArray jsArray = oj.getJSONArray("sentences");
		        	int nSentences = jsArray.length();
		        	
		        	m_Pages[j] = new bookPage(nSentences);
		        	m_Pages[j].m_strName = strName;
		        	m_Pages[j].m_strURL = strURL;
		        	m_Pages[j].m_strAppreciation = strAppreciation;
		        	
		        	for(i=0;i<jsArray.length();i++)
		        	{
		        		JSONObject osj = jsArray.getJSONObject(i);
		        		en  = osj.getString("En");
		        		String cn = osj.getString("Cn");
		        		String mp3 = osj.getString("mp3");
		        		String note = osj.getString("note");
		        		
		        		// Requires the bookPage constructor to have made an item at each index
		        		// from 0 to nSentences-1.
		        		m_Pages[j].m_sentenceItems[i].m_strEn = en;
		        		m_Pages[j].m_sentenceItems[i].m_strNote = note;
		        		m_Pages[j].m_sentenceItems[i].m_strCn = cn;
		        		// Empty mp3 gives "". A value containing "http:" or "https:" is kept as is. Anything
		        		// else is made relative to the book dir, e.g. dir "shiji" and "a1.mp3"
		        		// give "shiji/a1.mp3".
		        		if(mp3.length()>0)
		        		{
		        			if(mp3.contains("http:") || mp3.contains("https:"))
		        				m_Pages[j].m_sentenceItems[i].m_resMP3File = mp3;
		        			else
		        				m_Pages[j].m_sentenceItems[i].m_resMP3File = m_strBookDirName +"/"+ mp3;
		        		}
		        		else
		        			m_Pages[j].m_sentenceItems[i].m_resMP3File = "";
		        	}
		        }
	            
	        } catch (Exception e) {  
	        	e.printStackTrace();
	        	Log.i("ReadJsonBook", en);
	        }
	    }
	   /**
	    * Expects a top-level "lists" array of objects with "name" and "author". The list is
	    * cleared first, so a reload replaces the old items; a failure midway keeps the items read
	    * so far.
	    */
	   public void ReadJsonBookDir(String strFileName)
	   {
		   InputStream input ;
			if(strFileName.isEmpty())
				return;
			try {
				m_dirItems.clear();
				
				if(m_nEnc>0)
					input = util.decJson(MainActivity.s_this, strFileName, m_is_assets);
				else
				{
					if( m_is_assets)
					{
						AssetManager assets = MainActivity.s_this.getAssets();
						input = assets.open(strFileName);
					}
					else
					{
						String strFilePath = MainActivity.s_this.getFilesDir()+ File.separator;
						strFileName = strFilePath + strFileName;
						input = new FileInputStream(strFileName);
					}
				}
				
                if(input==null)
                	return;
                
                InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");  
                BufferedReader bufReader = new BufferedReader(inputStreamReader);  
                String line="";  
                StringBuilder Result=new StringBuilder(); 
                while((line = bufReader.readLine()) != null)  
                    Result.append(line); 

			    bufReader.close();
			    inputStreamReader.close();	    
				
				JSONObject jsonObject = new JSONObject(Result.toString());  
				JSONArray jsonArray = jsonObject.getJSONArray("lists");
				
				for(int j=0;j<jsonArray.length();j++)
		        {
		        	JSONObject oj = jsonArray.getJSONObject(j);
		        	String strName= oj.getString("name");
		        	String strAuthor= oj.getString("author");
		        	
		        	// After the clear, j always equals the current size, so this inserts at the
		        	// end.
		        	m_dirItems.add(j,new MyDirInfo(strName,strAuthor)); 
		        }
	        } catch (Exception e) {  
	        	e.printStackTrace();
	        	
	        }
	    }
	};//CBook
	
	public CBook[] m_books_assets;
	/**
	 * Stays null when books.json is missing from the files directory.
	 */
	public CBook[] m_books_net;
	/**
	 * Asset books first, then net books, the same order in which names were passed to AddBook.
	 */
	public CBook[] m_books;
	public boolean m_bNetBooksExist = false;
	
	/**
	 * m_names and m_files cover only the asset books and are indexed like m_books_assets.
	 */
	public String[] m_names;
	public String[] m_files;

	/**
	 * Each entry needs "name", "file", "fileDir" and "enc". A failure midway leaves m_books_assets
	 * with null slots after the last parsed entry.
	 */
	void ReadJsonBooks_assets(Activity act)
	{
		try {
			InputStream input = act.getAssets().open("books.json");
	        
	        InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");  
            BufferedReader bufReader = new BufferedReader(inputStreamReader);  
            String line="";  
            StringBuilder Result=new StringBuilder(); 
            while((line = bufReader.readLine()) != null)  
                Result.append(line);  
			
		    bufReader.close();
		    inputStreamReader.close();
			
			JSONObject jsonObject = new JSONObject(Result.toString());  
			JSONArray jsonArray = jsonObject.getJSONArray("books");
			
			m_books_assets = new CBook[jsonArray.length()];
			m_names = new String[jsonArray.length()];
			m_files = new String[jsonArray.length()];
			
			for(int j=0;j<jsonArray.length();j++)
	        {
	        	JSONObject oj = jsonArray.getJSONObject(j);
	        	String strName= oj.getString("name");
	        	String strFile= oj.getString("file");
	        	String strFileDir = oj.getString("fileDir");
	        	
	        	if(strFile==null)
	        		strFile = "";
	        	m_names[j]=strName;
	        	m_files[j]=strFile;
	        	if(strFileDir==null)
	        		strFileDir = "";
	        	
	        	
	        	MainActivity.s_this.AddBook(strName);
	        	m_books_assets[j] = new CBook(strFile,strFileDir);
	        	m_books_assets[j].m_strBookName = strName;
	        	m_books_assets[j].m_nEnc = oj.getInt("enc");
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void ReadJsonBooks_net(Activity act)
	{
		try {
			FileInputStream input ;
			String strFileName=act.getFilesDir()+ "/";
			String fileJson = strFileName + "books.json";
			if(FileUtils.isFileExist(fileJson)==false)
				return;
			// Set as soon as the file exists, even if parsing it then fails.
			m_bNetBooksExist = true;
			input = new FileInputStream(fileJson);
	        InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");  
            BufferedReader bufReader = new BufferedReader(inputStreamReader);  
            String line="";  
            StringBuilder Result=new StringBuilder(); 
            while((line = bufReader.readLine()) != null)  
                Result.append(line);  
		
		    bufReader.close();
		    inputStreamReader.close();
		    JSONObject jsonObject = new JSONObject(Result.toString());  
			JSONArray jsonArray = jsonObject.getJSONArray("books");
			
			m_books_net = new CBook[jsonArray.length()];
			
			for(int j=0;j<jsonArray.length();j++)
	        {
	        	JSONObject oj = jsonArray.getJSONObject(j);
	        	String strName= oj.getString("name");
	        	String strFile= oj.getString("file");
	        	String strFileDir = oj.getString("fileDir");
	        	
	        	MainActivity.s_this.AddBook(strName);
	        	m_books_net[j] = new CBook(strFile,strFileDir);
	        	m_books_net[j].m_is_assets = false;
	        	m_books_net[j].m_strBookName = strName;
	        	m_books_net[j].m_nEnc = oj.getInt("enc");
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * When the asset catalogue did not load, m_books stays null even if net books exist. With 3
	 * asset books and 2 net books, m_books has length 5 and the net books sit at 3 and 4.
	 */
	void combine_books()
	{
		if(m_books_assets==null)
			return;
		int len = m_books_assets.length;
		if(m_books_net!=null)
			len += m_books_net.length;
		m_books		= new CBook[len];
		int index = 0;
		for(CBook book :m_books_assets)
		{
			m_books[index] = book;
			index++;
		}
		if(m_books_net!=null)
		{
			for(CBook cnet :m_books_net)
			{
				m_books[index] = cnet;
				index++;
			}
		}
	}
	/**
	 * The order matters: combine_books reads both arrays that the two readers set.
	 */
	public void ReadJsonBooks(Activity act)
	{
		ReadJsonBooks_assets(act);
		ReadJsonBooks_net(act);
		combine_books();
	}
}//jsonBooks
