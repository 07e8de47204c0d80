/*
 * Carries the common status of a server reply: a result code, the server time, a message, and
 * whether that message should be shown.
 */
package com.fentarex.niu.entity;

public class BaseResult  
{
    public static final Integer RET_CODE_SUCCESS = 0;//成功
    public static final Integer RET_CODE_SYSTEM_ERROR = 500;//系统错误

    /**
     * A new instance starts as success with its message marked for display, and these defaults
     * stand until a setter overwrites them.
     */
    private Integer retCode = RET_CODE_SUCCESS;// 输出结果代码，如果为0则表示成功，其它均为错误
    private Integer retTime;// 返回日期，这个是服务器上的时间
    private String retMessage;// 输出的服务器消息
    private boolean retShowMessage = true;//是否需要提示给用户看

    public Integer getRetCode()
    {
        return retCode;
    }

    public void setRetCode(Integer retCode)
    {
        this.retCode = retCode;
    }

    public Integer getRetTime()
    {
        return retTime;
    }

    public void setRetTime(Integer retTime)
    {
        this.retTime = retTime;
    }

    public String getRetMessage()
    {
        return retMessage;
    }

    public void setRetMessage(String retMessage)
    {
        this.retMessage = retMessage;
    }

    public boolean isRetShowMessage()
    {
        return retShowMessage;
    }

    public void setRetShowMessage(boolean retShowMessage)
    {
        this.retShowMessage = retShowMessage;
    }
}
