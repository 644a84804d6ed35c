/*
 * Static helpers that build a timestamp string from the local date and time plus four random
 * digits, shrink an image file in place to a JPEG no wider than the screen, and read a whole file
 * as Base64 through TBase64. CompressSourceImageFile reads TDeviceInfo.SCREENWIDTH, so that value
 * must be set before it runs.
 */
package com.RaltaRo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class TEyesTools 
{
	public static String GetTimeStamp()
	{
		Date myDate = new Date();

		// Math.random() * 10000 lies in [0, 10000), so the cast gives 0..9999 and %04d pads it to
		// four digits: 42 becomes "0042".
		double d = Math.random() * 10000;
        String s = String.format("%04d",(int)d % 10000);
        
		// The Date getters return the year minus 1900 and a zero-based month, hence the +1900 and
		// +1. Each field below 10 gets a leading "0", so 5 March 2014 09:07:02 with suffix "0042"
		// gives "201403050907020042", 18 characters.
		String strTimeStamp = Integer.toString(myDate.getYear()+1900) +
			(myDate.getMonth() + 1 < 10 ? "0" : "") + Integer.toString(myDate.getMonth() + 1) +
        	(myDate.getDate() < 10   ? "0" : "") + Integer.toString(myDate.getDate()) + 
        	(myDate.getHours() < 10    ? "0" : "") + Integer.toString(myDate.getHours()) + 
        	(myDate.getMinutes() < 10  ? "0" : "") + Integer.toString(myDate.getMinutes()) + 
        	(myDate.getSeconds() < 10  ? "0" : "") + Integer.toString(myDate.getSeconds()) + 
        	s;
		return strTimeStamp;
	}
	public static void CompressSourceImageFile(String strImageFileName) throws IOException
	{
		// The image is decoded into memory before the file is deleted and rewritten under the same
		// name; a file that can't be decoded is left as it is.
		Bitmap bmpSource = BitmapFactory.decodeFile(strImageFileName);
		if(bmpSource == null) throw new IOException("cannot decode " + strImageFileName);
		File file = new File(strImageFileName);
		// The original is deleted before the output stream opens, so if opening fails the file is
		// already gone and the exception is rethrown.
		file.delete();
		
		int iSize = bmpSource.getHeight() > bmpSource.getWidth() ?  bmpSource.getHeight() : bmpSource.getWidth();

		// The factor is the screen width over the longer side, capped at 1 so images only shrink.
		// With a width of 480, a 1920x1080 image gets 0.25 and becomes 480x270.
		float fRate = (float)(TDeviceInfo.SCREENWIDTH)/iSize;
		if(fRate > 1) fRate = 1;
		
		Matrix matrix = new Matrix();
	    matrix.postScale(fRate,fRate); //长和宽放大缩小的比例
	    Bitmap bmpDest = Bitmap.createBitmap(bmpSource,0,0,bmpSource.getWidth(),bmpSource.getHeight(),matrix,true);
		
	    FileOutputStream fOut = null;
		try 
		{
			fOut = new FileOutputStream(file);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			throw e;
		}
		// Every source format is rewritten as JPEG at quality 70 under the original name.
		bmpDest.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
		try 
		{
			fOut.flush();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		try 
		{
			fOut.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	 }
	
	public static String GetBase64StringFromFile(String strFileName) throws IOException
	{
        File file=new File(strFileName);

		if(!file.exists())
		{
		    // A missing file gives an empty string rather than an exception.
		    return "";
		}
		long iSourceFileLen=file.length(); 
        FileInputStream fis = new FileInputStream(file);
        // The buffer is sized from the file length cast to int, so the whole file is held in
        // memory at once.
        byte[] pBytes = new byte[(int)iSourceFileLen];
        try
        {
            fis.read(pBytes);
        }
        finally
        {
            fis.close();
        }
        String strBase64 = TBase64.encode(pBytes,0,(int)iSourceFileLen);
        return strBase64;		
	}
}
