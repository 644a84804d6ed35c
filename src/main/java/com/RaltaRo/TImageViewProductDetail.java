/*
 * An ImageView that draws either a framed thumbnail or a product detail view: the picture, the
 * wrapped title, prices, source text and a button bitmap to its right. Callers configure it
 * through SetAsProductBitmap or SetAsProductDetailBitmap, which set the public geometry, style and
 * text fields that draw() reads. Setting m_bDrawable to false makes draw() only set a white
 * background. GetHashCode is separate from drawing and returns an uppercase hex MD5 of a string.
 */
package com.RaltaRo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TImageViewProductDetail extends ImageView
{
    private String namespace = "http://widget.example";

    public TImageViewProductDetail(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }
    
    /**
     * Defaults used until a setter runs: a 480x480 rect, 10 px corner radii and an 8 px white
     * frame.
     */
    public RectF m_pRect = new RectF(0,0,480,480);
    public float m_fRadiusX = 10;
    public float m_fRadiusY = 10;
    public float m_fFrameSize = 8;
    public boolean m_bDrawFrame = false;
    public Bitmap m_pBitmap = null;
    public int SCREENWIDTH = 480;
    public int m_iFrameColor = 0xFFFFFFFF;
    @Override
    public void draw(Canvas canvas) {
        // When m_bDrawable is false, super.draw is skipped and the view only sets its background
        // color.
        if(m_bDrawable)
        {
            Paint paint = new Paint();
    
            super.draw(canvas);
            if(m_pBitmap != null)
            {
                // The whole bitmap is scaled into m_pRect, then a square border is stroked over
                // it.
                canvas.drawBitmap(m_pBitmap, 
                		new Rect(0,0,m_pBitmap.getWidth(),m_pBitmap.getHeight()), m_pRect, paint);
                paint.setColor(m_iFrameColor);
                paint.setStrokeWidth(m_fFrameSize);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(m_pRect, paint);
            }
            // Both setters zero the radii, so this rounded frame is drawn square.
            if(m_bDrawFrame)
            {
                paint.setColor(m_iFrameColor);
                paint.setStrokeWidth(m_fFrameSize);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(m_pRect, m_fRadiusX, m_fRadiusY, paint);
            }

   
            // Only SetAsProductDetailBitmap sets type 1. This block needs non-null title and price
            // fields, and the price must parse as an integer.
            if(m_iImageType == 1)
            {
                //========= Draw product detail information
                Paint paintText = new Paint();
                paintText.setARGB(0xff, 0xdc, 0x4e, 0x12);
                if(SCREENWIDTH <= 320)
                	paintText.setTextSize(14);
                else
                	paintText.setTextSize(20);
                paintText.setTypeface(Typeface.DEFAULT_BOLD);
                paintText.setAntiAlias(true);
                
                String strSubString;
                float fSubStringWidth = 0;
                int iStartLinePos = 0;
                int iTextLine = 0;
                int i = 0;

                //========== Draw products title ============
                float fTextDrawLeft = m_pRect.right + 15;
                float fTextDrawTop = m_pRect.top + 30;
                float fTextMaxWidth =  SCREENWIDTH - fTextDrawLeft -15;

                // wrap the title into lines that fit beside the picture
                i = 0;
                // The substring from iStartLinePos to i grows one character at a time. Once it is
                // too wide, the part ending at i-1 is drawn and the next line starts at i-1. Lines
                // are spaced 20 px apart whatever the text size.
                while(i < m_strProductTitle.length())
                {
                    strSubString = m_strProductTitle.substring(iStartLinePos,i);
                    fSubStringWidth = paintText.measureText(strSubString);
                    if(fSubStringWidth > fTextMaxWidth)
                    {
                        strSubString = m_strProductTitle.substring(iStartLinePos,i-1);
                        iStartLinePos = i - 1;
                        canvas.drawText(strSubString, fTextDrawLeft, fTextDrawTop + iTextLine * 20, paintText);
                        iTextLine++;
                    }
                    i++;
                }
                // Any characters left after the loop form the last line.
                if(iStartLinePos < i)
                {
                    strSubString = m_strProductTitle.substring(iStartLinePos,i);
                    canvas.drawText(strSubString, fTextDrawLeft, fTextDrawTop + iTextLine * 20, paintText);
                    iTextLine++;
                }

                // One blank line separates the title from the prices.
                iTextLine+=1;

                //========== Draw products listprice ================
                fTextDrawTop += iTextLine * 20;
        	    strSubString = "";
                // This compares references. SetAsProductDetailBitmap stores the same reference in
                // both fields, so after it this block is skipped and strSubString stays empty.
                if(m_strProductListPrice != m_strProductPrice)
                {
                    // The price is taken in hundredths and divided as an integer: "12999" becomes
                    // "129.00".
                    strSubString = Integer.toString(Integer.parseInt(m_strProductPrice) / 100) + ".00";
                    paintText.setARGB(0xff, 0, 0, 0);
			        paintText.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			        if(m_iDisplayPrice == 1)
			        {
                        canvas.drawText(strSubString, fTextDrawLeft, fTextDrawTop + iTextLine * 20, paintText);
			        }
                    iTextLine++;
                }

                //============== Draw products lowestprice ==============
			    fTextDrawLeft += paintText.measureText(strSubString);
                paintText.setARGB(0xff, 0xdc, 0x4e, 0x12);
		        if(SCREENWIDTH <= 320)
		        	paintText.setTextSize(14);
		        else
		        	paintText.setTextSize(24);
		        paintText.setFlags(0);
		        // This line is drawn at fTextDrawTop, not offset by iTextLine. With
		        // m_iDisplayPrice 0, only the source text is shown.
		        strSubString = Integer.toString(Integer.parseInt(m_strProductPrice) / 100) + ".00" + "  " + m_strProductSrc;
		        if(m_iDisplayPrice == 0)
		        	strSubString = m_strProductSrc;
                canvas.drawText(strSubString, fTextDrawLeft, fTextDrawTop, paintText);

                float fDetailBtnLeft = m_pRect.right + 15 ;
                // The button sits 10 px below the price baseline, or 40 px below on screens wider
                // than 320.
                float fDetailBtnTop = fTextDrawTop + 10 ;
                if(SCREENWIDTH > 320)
                	fDetailBtnTop += 30;
                
				Resources res=getResources();
				// The button bitmap is decoded from resources on every draw.
				Bitmap bmp = BitmapFactory.decodeResource(res,R.drawable.btn_goweburl);
				canvas.drawBitmap(bmp, fDetailBtnLeft, fDetailBtnTop, paint);
            }
        }
        else
        	setBackgroundColor(Color.WHITE);
    }
    
    public boolean m_bDrawable = true;
    /**
     * Sets up a thumbnail: a square of side (width-30)/3, 150 for a 480 screen, with a 2 px gray
     * square frame. m_iImageType is left unchanged.
     */
    public void SetAsProductBitmap(int iScreenWidth)
    {
    	SCREENWIDTH = iScreenWidth;
    	setBackgroundColor(Color.WHITE);
    	
    	m_pRect = new RectF(2, 0,  (SCREENWIDTH-30)/3, (SCREENWIDTH-30)/3);
    	m_fRadiusX = 0;
        m_fRadiusY = 0;
        m_fFrameSize = 2;

        m_iFrameColor = Color.GRAY;
        
        m_bDrawFrame = true;
    }

    public int m_iImageType = 0;
    public String m_strProductTitle = null;
    public String m_strProductSrc = null;
    public String m_strProductListPrice = null;
    public String m_strProductPrice = null;
    public String m_strProductWebURL = null;
    public String m_strProductSrcName = null;
    public String m_strProductRecordCount = null;
    public int m_iDisplayPrice = 0; //0, not display; 1, display
    
    /**
     * Stores the text fields and sets up a picture square from (10,10) to (width-30)/2 on each
     * axis, with a 2 px gray frame. iDisplayPrice 1 shows the price next to the source text; 0
     * shows the source text alone.
     */
    public void SetAsProductDetailBitmap(int iScreenWidth, 
    		                             String ProductTitle, 
    		                             String ProductListPrice, String ProductPrice, 
    		                             String ProductRecordCount, 
    		                             String ProductSrc,
    		                             int iDisplayPrice )
    {
    	m_strProductTitle = ProductTitle;
    	m_strProductSrc = ProductSrc;
    	m_strProductPrice = ProductPrice;
    	// The list-price field is given the price reference, not the ProductListPrice argument.
    	m_strProductListPrice = m_strProductPrice;
    	m_strProductRecordCount = ProductRecordCount;
    	
    	SCREENWIDTH = iScreenWidth;
    	
    	m_pRect = new RectF(10, 10,  (SCREENWIDTH-30)/2, (SCREENWIDTH-30)/2);
    	m_fRadiusX = 0;
        m_fRadiusY = 0;
        m_fFrameSize = 2;

        m_iFrameColor = Color.GRAY;
        
        m_iImageType = 1;
        m_iDisplayPrice = iDisplayPrice;

    }

    /**
     * Hashes the UTF-8 bytes with MD5 and writes each of the 16 bytes as two hex digits, giving 32
     * uppercase characters. If MD5 is unavailable, the process exits.
     */
    public String GetHashCode(String strSource)
    {
    	MessageDigest messageDigest = null;
    	
    	try
    	{
    		messageDigest  = MessageDigest.getInstance("MD5");
    		messageDigest.reset();
    		messageDigest.update(strSource.getBytes("UTF-8"));
    	}
	    catch (NoSuchAlgorithmException e)
	    {
	        System.out.println("NoSuchAlgorithmException caught!");
	        System.exit(-1);
	    }
	    catch (UnsupportedEncodingException e)
	    {
			e.printStackTrace();
		}

	    byte[] byteArray = messageDigest.digest();  
	    StringBuffer md5StrBuff = new StringBuffer();  
	    for (int i = 0; i < byteArray.length; i++) 
	    {   
	        // Single-digit hex values are zero-padded, so 0x0a becomes "0A".
	        if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)  
	        {
	            md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
	        }
	        else  
	        {
	            md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));  
	        }
	    }  
	    return md5StrBuff.toString().toUpperCase();
    }
    @SuppressWarnings("unused")
	private int color = 0xFF888888;
}
