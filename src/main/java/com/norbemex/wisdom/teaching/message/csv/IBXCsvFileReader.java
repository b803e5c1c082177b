package com.norbemex.wisdom.teaching.message.csv;

import com.csvreader.CsvReader;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Loads a CSV file into memory in one pass: the first row becomes the header array and every later
 * row is kept as a String array, with column 0 treated as the key.
 */
public class IBXCsvFileReader {
	
	private CsvReader reader = null;
	private int recordCount = 0;
	private String[] arrHeader = null;
	private ArrayList<String[]> arrCsvData = null;
	
	/**
	* constructor for the csv file reader instance
	* 
	* @param inputStream the reader to read the csv data from
	* 
	* @throws IOException
	*/
	public IBXCsvFileReader(Reader inputStream) throws IOException
	{
		// initialize the list
		arrCsvData = new ArrayList<String[]>();
		
		// create the reader instance
		reader = new CsvReader(inputStream, ',');
		// read the headers of the csv file
		reader.readHeaders();
		// The data is fully read and the stream closed in the constructor, so every query below
		// works on the cached rows and never touches the source again.
		arrHeader = reader.getHeaders();
		// read all the data into the arraylist
		while(reader.readRecord())
			arrCsvData.add(reader.getValues());
		// count the data records
		recordCount = arrCsvData.size();
		
		// close the stream for the reader
		reader.close();
	}
	
	/**
	 * Same loading steps as the Reader constructor, but the file is opened by name and decoded as
	 * GBK.
	 */
	public IBXCsvFileReader(String sFileName) throws IOException
	{
		// initialize the list
		arrCsvData = new ArrayList<String[]>();
		
		// create the reader instance
		reader = new CsvReader(sFileName, ',', Charset.forName("GBK"));
		// read the headers of the csv file
		reader.readHeaders();
		arrHeader = reader.getHeaders();
		// read all the data into the arraylist
		while(reader.readRecord())
			arrCsvData.add(reader.getValues());
		// count the data records
		recordCount = arrCsvData.size();
		
		// close the stream for the reader
		reader.close();
	}
	
	/**
	* get the count of the data records
	* 
	* @return the count
	*/
	public int RecordCount()
	{
		return recordCount;
	}
	
	/**
	* check if the specified key exists
	* 
	* @param sKeyName the key to check
	* 
	* @return true if the key exists, false if not the case
	*/
	public boolean KeyExists(String sKeyName)
	{
		// This is a linear scan with first match wins, so a key listed twice is reported as
		// present once and later duplicates are never seen.
		for(int row=0; row<recordCount; row++)
		{
			if(arrCsvData.get(row)[0].equals(sKeyName) == true)
				return true;
		}
		return false;
	}
	
	/**
	* check if all the keys in the array exist
	* 
	* @param arrKeys the key array to check
	* 
	* @return true if all the keys exist, false for all the other cases
	*/
	public boolean KeysExists(String[] arrKeys)
	{
		// An empty key array returns true, because nothing fails the check.
		for(int i=0; i<arrKeys.length; i++)
			if(KeyExists(arrKeys[i]) == false)
				return false;
		return true;
	}
	
	/**
	* get the current keys
	* 
	* @return a string array that contains all the keys
	*/
	public String[] GetKeys()
	{
		// Keys come back in file order, and duplicates are kept.
		String[] arrRet = new String[recordCount];
		for(int i=0; i<recordCount; i++)
			arrRet[i] = arrCsvData.get(i)[0];
		return arrRet;
	}
	
	/**
	* check if the header exists
	* 
	* @param sHeaderName the header to check
	* 
	* @return true if the header exists, false if not
	*/
	public boolean HeaderExists(String sHeaderName)
	{
		for(int i=0; i<arrHeader.length; i++)
			if(arrHeader[i].equals(sHeaderName))
				return true;
		return false;
	}
	
	/**
	* check if all the headers in the array exist
	* 
	* @param arrHeaders the header array to check
	* 
	* @return true if all the headers exist, false for the other cases
	*/
	public boolean HeadersExists(String[] arrHeaders)
	{
		for(int i=0; i<arrHeaders.length; i++)
			if(HeaderExists(arrHeaders[i]) == false)
				return false;
		return true;
	}
	
	/**
	* get the headers
	* 
	* @return a string array that contains all the headers
	*/
	public String[] GetHeaders()
	{
		return arrHeader;
	}
	
	/**
	* get the value for the specified key;
	* 
	* @param sKey the key to check
	* 
	* @return the value related to the key
	* 
	* @throws Exception the value does not exist
	*/
	public String GetKeyValue(String sKey) throws Exception
	{
		// Only rows with a second column can match, so a key row holding just the key is skipped
		// and the search goes on to later rows.
		for(int row=0; row<recordCount; row++)
		{
			String[] arrData = arrCsvData.get(row);
			if(arrData[0].equals(sKey) && arrData.length > 1)
				return arrData[1];
		}
		
		throw new Exception("key " + sKey + " is not exist");
	}
	
	/**
	 * Any failure, including a missing key, is swallowed and replaced by the default value.
	 */
	public String GetKeyValueDefault(String sKey, String sDefaultValue)
	{
		try
		{
			String sRet = GetKeyValue(sKey);
			return sRet;
		}
		catch(Exception e)
		{
			return sDefaultValue;
		}
	}
	
	
	/**
	* get the specified value with the position of the data
	* 
	* @param nRowIndex the row index
	* @param nColumnIndex the column index
	* 
	* @return the value of the data
	* 
	* @throws Exception
	*/
	public String GetValue(int nRowIndex, int nColumnIndex) throws Exception
	{
		// Only the upper bound is checked; a negative index is left for ArrayList.get to reject.
		if(nRowIndex >= recordCount)
			throw new Exception("row index is out of range");
		
		String[] arrData = arrCsvData.get(nRowIndex);
		// Rows shorter than the requested column give "" instead of throwing. For example, column
		// 3 of a row with 2 values returns "".
		return arrData.length <= nColumnIndex ? "" : arrData[nColumnIndex];
	}
	
	/**
	* get the specified value with the position of the data
	* 
	* @param nRowIndex the row index
	* @param sHeaderName the column name
	* 
	* @return the value of the data
	* 
	* @throws Exception
	*/
	public String GetValue(int nRowIndex, String sHeaderName) throws Exception
	{
		if(nRowIndex >= recordCount)
			throw new Exception("row index is out of range");
		
		String[] arrData = arrCsvData.get(nRowIndex);
		// An unknown header name and a short row both give "", so a caller cannot tell them apart.
		for(int i=0; i<arrHeader.length; i++)
			if(arrHeader[i].equals(sHeaderName))
				return arrData.length <= i ? "" : arrData[i];
		
		return "";
	}
}
