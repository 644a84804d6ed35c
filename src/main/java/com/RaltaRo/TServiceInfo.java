/*
 * Keeps app-wide constants and mutable static state for a SOAP-backed client, and fills that state
 * from two web-service calls. AppGetAppParams and AppGetCategoryLists each build a request
 * carrying a timestamp and an uppercase MD5 hex from GetHashCode. They send it through
 * PostServiceRequest and, on success, parse the OutArrayData array into static fields: the
 * AppParams values or the m_pCategory tree. Both return 0 on success, -1 for an empty array, -2
 * when the response object is null, or the service error code, whose message is then stored in
 * LASTESTERRORMESSAGE. CreateTempDir and ClearTempDir manage a folder under external storage.
 */
package com.RaltaRo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TServiceInfo
{
	public static final int PHOTOSIZE = 640;
	/**
	 * Folder name under the external storage root; both temp-dir methods build their paths from
	 * it.
	 */
	public static final String VSFILEPATH = "MVSTemp";
	public final static int ACTIVITY_CAMERA = 0;
	public final static int ACTIVITY_CATEGORYSELECT1 = 1;
	public final static int ACTIVITY_CATEGORYSELECT2 = 2;
	public final static int ACTIVITY_CATEGORYSELECT3 = 3;
	public final static int ACTIVITY_PICSELECTED = 4;
	public final static String _USERID = "YOUR_USER_ID";
	public final static String _PWD = "YOUR_SERVICE_PASSWORD";
	
	public final static int InSrcType = 3;
	public final static int InSimilarType = 0;
	public final static int InTopNum = 30;
	
	/**
	 * These defaults hold until AppGetAppParams overwrites them, and its parse-failure fallbacks
	 * reset each numeric field to the same value shown here.
	 */
	public static int AppParamsVERSIONSTATUS = 1;
	public static String AppParamsNEWVERSION = "";
	public static String AppParamsUPDATEURL = "";
	public static int AppParamsvisualsearch_count = 30;
	public static int AppParamsfindsimilar_count = 30;
	public static int AppParamsprice_dispaly = 0;
	public static int AppParamsad_display = 0;

	public static String m_strCategoryName[];
	public static int m_iCategoryID[];
	public static String m_strSubCategoryName[][];
	public static int m_iSubCategoryID[][];
	public static int m_iMenuFlag[];
	
	/**
	 * Set only in the error branches of the service calls and never cleared on success, so it can
	 * still hold the message of an earlier failed call.
	 */
	public static String LASTESTERRORMESSAGE = "";
	
	public static void CreateTempDir()
	 throws IOException
	 {
		 File mFiles = new File(Environment.getExternalStorageDirectory().getPath() + "/" + VSFILEPATH);
		 mFiles.mkdirs();
		
		 // mkdirs also creates missing parents; the pattern subfolder is the one ClearTempDir
		 // empties.
		 File mTempFiles = new File(Environment.getExternalStorageDirectory().getPath() + "/" + VSFILEPATH + "/pattern");
		 mTempFiles.mkdirs();
	 }
	 
	 public static void ClearTempDir()
	 throws IOException
	 {
		File mTempFiles = new File(Environment.getExternalStorageDirectory().getPath() + "/" + VSFILEPATH + "/pattern");
		// listFiles returns null when the folder is missing or unreadable, hence the check; only
		// direct children are deleted, and File.delete fails without an exception on a non-empty
		// subfolder.
		File[] pFiles = mTempFiles.listFiles();
		if(pFiles != null)
		{
			for(File f : pFiles)
			{
				f.delete();
			}
		}
	 }
	 
	 /**
	  * Needs a Context to read the InAppID, InMarketID and InVersion resource strings, and updates
	  * the static AppParams fields in place as rows are read.
	  */
	 public static int AppGetAppParams(String strNameSpace, String strASMX,Context pContext)
	 {
		 SoapObject ReqServiceSoapObject;
		 TServiceResponse mServiceResponse;
		 int nRetValue = 0;
		 String strAction = "AppGetAppParams";
		 
		 ReqServiceSoapObject = new SoapObject(strNameSpace, strAction);
		 String strTimeStamp = TEyesTools.GetTimeStamp();
		 // The hash input joins app id, market id, version, timestamp and _PWD with no separators,
		 // in that order.
		 String strSource = pContext.getResources().getString(R.string.InAppID) + pContext.getResources().getString(R.string.InMarketID) + pContext.getResources().getString(R.string.InVersion) + strTimeStamp + _PWD;
		 String strHashCode = GetHashCode(strSource);
		 ReqServiceSoapObject.addProperty("InAppID",pContext.getResources().getString(R.string.InAppID));
		 ReqServiceSoapObject.addProperty("InMarketID",pContext.getResources().getString(R.string.InMarketID));
		 ReqServiceSoapObject.addProperty("InVersion",pContext.getResources().getString(R.string.InVersion));
		 ReqServiceSoapObject.addProperty("InTimeStamp",strTimeStamp);
		 ReqServiceSoapObject.addProperty("InHashCode",strHashCode);
		 mServiceResponse = PostServiceRequest(ReqServiceSoapObject,strAction,strNameSpace,strASMX);
			
		 if(mServiceResponse.IsError)
		 {
			 LASTESTERRORMESSAGE = mServiceResponse.ErrorMessage;
			 return mServiceResponse.ErrorCode;
		 }
		 else
		 {
			 if(mServiceResponse.pSoapObject != null)
			 {
				 // Each row holds a name and a value; names are compared ignoring case and unknown
				 // names are skipped. A row with name visualsearch_count and value abc fails
				 // parseInt and resets that field to 30.
				 SoapObject mResultSO = (SoapObject)mServiceResponse.pSoapObject.getProperty("OutArrayData");
				 int nArraySize = mResultSO.getPropertyCount();
				 if(nArraySize > 0)
				 {
					for(int i = 0; i < nArraySize; ++i)
					{
						SoapObject pItem = (SoapObject)mResultSO.getProperty(i);
						String strName = pItem.getProperty("name").toString().toUpperCase();
						String strValue = pItem.getProperty("value").toString();
						if(strName.equalsIgnoreCase("Version"))
							AppParamsNEWVERSION = strValue;
						else if(strName.equalsIgnoreCase("fileURL"))
							AppParamsUPDATEURL = strValue;
						else if(strName.equalsIgnoreCase("VERSIONSTATUS"))
						{
							try
							{
								AppParamsVERSIONSTATUS = Integer.parseInt(strValue);
							}
							catch (NumberFormatException e)
							{
								AppParamsVERSIONSTATUS = 1;
							}
						}
						else if(strName.equalsIgnoreCase("visualsearch_count"))
						{
							try
							{
								AppParamsvisualsearch_count = Integer.parseInt(strValue);
							}
							catch (NumberFormatException e)
							{
								AppParamsvisualsearch_count = 30;
							}
						}
						else if(strName.equalsIgnoreCase("findsimilar_count"))
						{
							try
							{
								AppParamsfindsimilar_count = Integer.parseInt(strValue);
							}
							catch (NumberFormatException e)
							{
								AppParamsfindsimilar_count = 30;
							}
						}
						else if(strName.equalsIgnoreCase("price_dispaly"))
						{
							try
							{
								AppParamsprice_dispaly = Integer.parseInt(strValue);
							}
							catch (NumberFormatException e)
							{
								AppParamsprice_dispaly = 0;
							}
						}
						else if(strName.equalsIgnoreCase("ad_display"))
						{
							try
							{
								AppParamsad_display = Integer.parseInt(strValue);
							}
							catch (NumberFormatException e)
							{
								AppParamsad_display = 0;
							}
						}
					}
					// Success needs only one or more rows, even if none matched a known name.
					nRetValue = 0;
				 }
				 else
					 nRetValue = -1;
			 }
			 else
			 {
				 nRetValue = -2;
			 }
			 return nRetValue;
		 }
		 
	 }
	 

	/**
	 * Sends -1 for both category numbers, and the hash source starts with the same numbers as
	 * text, giving "-1-1" followed by timestamp and _PWD.
	 */
	public static int AppGetCategoryLists(String strNameSpace, String strASMX)
	{
		SoapObject ReqServiceSoapObject;
		TServiceResponse mServiceResponse;
		int nCategoryCount = 0;
		String strAction = "AppGetCategoryLists";
		
		ReqServiceSoapObject = new SoapObject(strNameSpace, strAction);
		String strTimeStamp = TEyesTools.GetTimeStamp();
		String strSource = Integer.toString(-1) + Integer.toString(-1) + strTimeStamp + _PWD;
		String strHashCode = GetHashCode(strSource);
		ReqServiceSoapObject.addProperty("InCategoryNo", Integer.valueOf(-1));
		ReqServiceSoapObject.addProperty("InSubCategoryNo", Integer.valueOf(-1));
		ReqServiceSoapObject.addProperty("InTimeStamp",strTimeStamp);
		ReqServiceSoapObject.addProperty("InHashCode",strHashCode);
		
		mServiceResponse = PostServiceRequest(ReqServiceSoapObject,strAction,strNameSpace,strASMX);
		
		if(mServiceResponse.IsError)
		{
			LASTESTERRORMESSAGE = mServiceResponse.ErrorMessage;
			return mServiceResponse.ErrorCode;
		}
		else
		{
			if(mServiceResponse.pSoapObject != null)
			{
				SoapObject mResultSO = (SoapObject)mServiceResponse.pSoapObject.getProperty("OutArrayData");
				nCategoryCount = mResultSO.getPropertyCount();
				if(nCategoryCount > 0)
				{
					// m_pCategory is replaced only when rows arrive; on error, null response or an
					// empty array the previous tree stays as it was.
					m_pCategory = new CatInfo[nCategoryCount];
					for(int i = 0; i < nCategoryCount; ++i)
					{
						SoapObject CategorySO = (SoapObject)mResultSO.getProperty(i);
						m_pCategory[i] = new CatInfo();
						m_pCategory[i].categoryName = CategorySO.getProperty("name").toString();
						if(i == 0)
						{
							// The first top-level entry always gets this fixed display name in
							// place of the server's name; its id and counts still come from the
							// server.
							m_pCategory[i].categoryName = "产品分类";
						}
						// id, recordCount and menuFlag must arrive as decimal integer text for
						// Integer.valueOf to parse them.
						m_pCategory[i].categoryID = Integer.valueOf(CategorySO.getProperty("id").toString());
						m_pCategory[i].recordCount = Integer.valueOf(CategorySO.getProperty("recordCount").toString());
						m_pCategory[i].catFlag = Integer.valueOf(CategorySO.getProperty("menuFlag").toString());
						
						
						SoapObject SubCategorySOArray = (SoapObject)CategorySO.getProperty("arraySubItems");
						// subCategory stays null when the child array is absent or empty, so
						// readers must check for null rather than expect a zero-length array.
						if(SubCategorySOArray != null)
						{
							int iSubCategoryCount = SubCategorySOArray.getPropertyCount();
							if(iSubCategoryCount > 0)
							{
								m_pCategory[i].subCategory = new CatInfo[iSubCategoryCount];
								for(int j = 0; j < iSubCategoryCount; ++j)
								{
									SoapObject SubCategorySO = (SoapObject)SubCategorySOArray.getProperty(j);
									m_pCategory[i].subCategory[j] = new CatInfo();
									m_pCategory[i].subCategory[j].categoryName = SubCategorySO.getProperty("name").toString();
									m_pCategory[i].subCategory[j].categoryID = Integer.valueOf(SubCategorySO.getProperty("id").toString());
									m_pCategory[i].subCategory[j].recordCount = Integer.valueOf(SubCategorySO.getProperty("recordCount").toString());
									m_pCategory[i].subCategory[j].catFlag = Integer.valueOf(SubCategorySO.getProperty("menuFlag").toString());
									
									
									SoapObject SubSubCategorySOArray = (SoapObject)SubCategorySO.getProperty("arraySubItems");
									if(SubSubCategorySOArray != null)
									{
										int iSubSubCategoryCount = SubSubCategorySOArray.getPropertyCount();
										if(iSubSubCategoryCount > 0)
										{
											m_pCategory[i].subCategory[j].subCategory = new CatInfo[iSubSubCategoryCount];
											for(int k = 0; k < iSubSubCategoryCount; ++k)
											{
												SoapObject SubSubCategorySO = (SoapObject)SubSubCategorySOArray.getProperty(k);
												m_pCategory[i].subCategory[j].subCategory[k] = new CatInfo();
												m_pCategory[i].subCategory[j].subCategory[k].categoryName = SubSubCategorySO.getProperty("name").toString();
												m_pCategory[i].subCategory[j].subCategory[k].categoryID = Integer.valueOf(SubSubCategorySO.getProperty("id").toString());
												m_pCategory[i].subCategory[j].subCategory[k].recordCount = Integer.valueOf(SubSubCategorySO.getProperty("recordCount").toString());
												m_pCategory[i].subCategory[j].subCategory[k].catFlag = Integer.valueOf(SubSubCategorySO.getProperty("menuFlag").toString());
											}
										}
									}
									
								}
								
							}
						}
						
					}
				}
				else
					return -1;
			}
			else
			{
				return -2;
			}
			return 0;
		}
		
	}
	
	
	
	
	/**
	 * Outcome codes: 9 when TDeviceInfo.NETWORK is negative (no request is sent), -9 for a body
	 * with no properties, -8 for transport, XML, cast or number failures, otherwise the integer in
	 * the action's Result property, where any non-zero value sets IsError.
	 */
	public static TServiceResponse PostServiceRequest(SoapObject pRequestSoap,String strAction,String strNameSpace,String strASMX)
	{
		TServiceResponse pResponse = new TServiceResponse();
		
		if(TDeviceInfo.NETWORK < 0)
		{
			pResponse.IsError = true;
			pResponse.ErrorCode = 9;
			pResponse.ErrorMessage = "找不到网络连接！";
			return pResponse;
		}
		
		try
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
        	// Switches ksoap2 to the message encoding ASP.NET web services expect.
        	envelope.dotNet = true;
        	envelope.bodyOut = pRequestSoap;
        	
			HttpTransportSE ht = new HttpTransportSE(strASMX);
			// The SOAPAction header is namespace and action joined directly, so strNameSpace must
			// already end with its own separator, for example a trailing slash before
			// AppGetAppParams.
			ht.call(strNameSpace + strAction, envelope);
			
			pResponse.pSoapObject = (SoapObject)envelope.bodyIn;
			int nCount = pResponse.pSoapObject.getPropertyCount();
			if(nCount > 0)
			{
				// For AppGetCategoryLists the status is read from AppGetCategoryListsResult;
				// non-numeric text there is caught below as -8.
				pResponse.ErrorCode = Integer.parseInt(pResponse.pSoapObject.getProperty(strAction + "Result").toString());
				if(pResponse.ErrorCode != 0)
					pResponse.IsError = true;
			}
			else
			{
				pResponse.IsError = true;
				pResponse.ErrorCode = -9;
				pResponse.ErrorMessage = "pResult.pRetSoap.getPropertyCount()<=0!";
			}
		}
		catch (IOException e)
		{
			pResponse.IsError = true;
			pResponse.ErrorCode = -8;
			pResponse.ErrorMessage = "PostServiceRequest(strAction=" + strAction + ") Exception:" + e.toString();
		}
		catch (XmlPullParserException | ClassCastException | NumberFormatException e)//应答不是对象或结果不是数字时也是错误
		{
			pResponse.IsError = true;
			pResponse.ErrorCode = -8;
			pResponse.ErrorMessage = "PostServiceRequest(strAction=" + strAction + ") Exception:" + e.toString();
		}
		
		return pResponse;
	}
	

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 uppercase hex characters.
	 */
	public static String GetHashCode(String strSource)
	{
		MessageDigest messageDigest = null;
		
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(strSource.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			System.out.println("NoSuchAlgorithmException caught!");
			// A missing MD5 provider ends the process, so the digest below is reached only with a
			// non-null instance.
			System.exit(-1);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		
		for (int i = 0; i < byteArray.length; ++i)
		{
			// Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead of
			// a sign-extended "ffffffff". Bytes below 0x10 need the leading zero, so 0x0A becomes
			// "0a" rather than "a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		
		// Uppercasing after the loop yields, for example, "0AFF" from bytes 0x0A and 0xFF.
		return md5StrBuff.toString().toUpperCase();
	}


	/**
	 * One node of the category tree; subCategory holds child nodes and is null for leaves, and
	 * AppGetCategoryLists fills at most three levels, copying catFlag from the server's menuFlag.
	 */
	public static class CatInfo
	{
		public String categoryName;
		public int categoryID;
		public int recordCount;
		public int catFlag;
	    public CatInfo[] subCategory;
	    
	}
	
	/**
	 * Root of the tree built by AppGetCategoryLists; null until its first call that returns rows.
	 */
	public static CatInfo[] m_pCategory;

}
