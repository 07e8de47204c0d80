package com.fentarex.niu.support.data;

/**
 * 区分正常返回与异常返回码的业务数据请求回调。requestSeq为1表示服务器返回的结果，为0表示本地数据
 */
public interface CareDataRequestListener<T> {

	/**
	 * 返回码正常（或本地数据）
	 */
	void onNormalResponse(T data, int requestSeq);

	/**
	 * 返回码异常
	 * 
	 * @return true表示已处理；false表示由请求类进行默认的提示
	 */
	boolean onAbnormalResponse(T data, int requestSeq);

	/**
	 * 请求失败
	 * 
	 * @return true表示已处理；false表示由请求类进行默认的错误提示
	 */
	boolean onErrorResponse(DataRequestException e, int requestSeq);
}
