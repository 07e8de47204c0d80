/*
 * Bundles request parameters (title, url, old and new text, keyword, request method, layout id, a
 * maximum GBK byte size and a handler class name) and carries them through an Intent. putToIntent
 * writes each set value under a fixed extra key, and fromIntent rebuilds a new instance from those
 * same keys, so the two must keep identical key names. The method defaults to POST, and
 * isPostMethod reports whether to treat the request as POST.
 */
package com.fentarex.niu.entity;

import android.content.Intent;

import com.fentarex.niu.util.StringUtils;

public class CommonEditorParam
{
    public final static String INTENT_RET_EXTRA_NAME = "text.new";
    private String title = null;
    private String url = null;
    private String textOldValue = null;
    private String textNewValue = null;
    private String keyword = null;
    /**
     * method starts as POST, so an instance that never calls setMethod, or one rebuilt from an
     * Intent without a method extra, reports POST.
     */
    private String method = REQUEST_METHOD_POST;
    private Integer layoutResID = null;
    private Integer maxGbkByteSize = null;
    private String handlerClassName = null;
    
    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public String getKeyword()
    {
        return keyword;
    }
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }
    public Integer getMaxGbkByteSize()
    {
        return maxGbkByteSize;
    }
    public void setMaxGbkByteSize(Integer maxGbkByteSize)
    {
        this.maxGbkByteSize = maxGbkByteSize;
    }
    public String getTextOldValue()
    {
        return textOldValue;
    }
    public void setTextOldValue(String textOldValue)
    {
        this.textOldValue = textOldValue;
    }
    public String getTextNewValue()
    {
        return textNewValue;
    }
    public void setTextNewValue(String textNewValue)
    {
        this.textNewValue = textNewValue;
    }
    public String getUrl()
    {
        return url;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public String getMethod()
    {
        return method;
    }
    public void setMethod(String method)
    {
        this.method = method;
    }
    public Integer getLayoutResID()
    {
        return layoutResID;
    }
    public void setLayoutResID(Integer layoutResID)
    {
        this.layoutResID = layoutResID;
    }
    
    public String getHandlerClassName()
    {
        return handlerClassName;
    }
    public void setHandlerClassName(String handlerClassName)
    {
        this.handlerClassName = handlerClassName;
    }
    public boolean isPostMethod()
    {
    	// Trimming and ignoring case make " post " and "Post" count as POST. A method for which
    	// StringUtils.isBlank is true also counts, so only an explicit other value such as "GET"
    	// gives false.
    	return StringUtils.isBlank(getMethod()) || getMethod().trim().equalsIgnoreCase(REQUEST_METHOD_POST);  
    }
    
    public void putToIntent(Intent intent)
    {
        // Strings are written only when StringUtils.isBlank is false, and integers only when not
        // null, so unset values add no extra. textNewValue is never written, so it does not
        // survive a round trip through fromIntent.
        if(!StringUtils.isBlank(getTextOldValue()))
        {
            intent.putExtra("textOldValue", getTextOldValue());
        }
        if(!StringUtils.isBlank(getUrl()))
        {
            intent.putExtra("url", getUrl());
        }
        if(!StringUtils.isBlank(getTitle()))
        {
            intent.putExtra("title", getTitle());
        }
        if(!StringUtils.isBlank(getKeyword()))
        {
            intent.putExtra("keyword", getKeyword());
        }
        if(!StringUtils.isBlank(getMethod()))
        {
            intent.putExtra("method", getMethod());
        }
        if(this.getLayoutResID() != null)
        {
            intent.putExtra("layoutResID", getLayoutResID());
        }
   
        if(this.getMaxGbkByteSize()!= null)
        {
            intent.putExtra("maxGbkByteSize", getMaxGbkByteSize());
        }
        if(!StringUtils.isBlank(getHandlerClassName()))
        {
            intent.putExtra("handlerClassName", getHandlerClassName());
        }
   
    }
    
    public static CommonEditorParam fromIntent(Intent intent)
    {
        CommonEditorParam param = new CommonEditorParam();
        param.setTextOldValue(intent.getStringExtra("textOldValue"));
        param.setUrl(intent.getStringExtra("url"));
        param.setTitle(intent.getStringExtra("title"));
        // Only non-blank extras overwrite the POST default for method and the null keyword. url,
        // title, old text and handler class name are copied as returned, so they are null when the
        // key is absent.
        if(!StringUtils.isBlank(intent.getStringExtra("method")))
        {
            param.setMethod(intent.getStringExtra("method"));
        }
        if(!StringUtils.isBlank(intent.getStringExtra("keyword")))
        {
            param.setKeyword(intent.getStringExtra("keyword"));
        }
        // -1 is the default for a missing key, so an absent extra leaves layoutResID null. A value
        // actually stored as -1 also reads back as null, and the same holds for maxGbkByteSize
        // below.
        int layoutResID = intent.getIntExtra("layoutResID", -1);
        if(layoutResID != -1)
        {
            param.setLayoutResID(layoutResID);
        }
        int maxGbkByteSize = intent.getIntExtra("maxGbkByteSize", -1);
        if(maxGbkByteSize != -1)
        {
            param.setMaxGbkByteSize(maxGbkByteSize);
          
        }
        param.setHandlerClassName(intent.getStringExtra("handlerClassName"));
        return param;
    }
    
    public final static String REQUEST_METHOD_GET = "GET";
    public final static String REQUEST_METHOD_POST = "POST";
    
    
}
