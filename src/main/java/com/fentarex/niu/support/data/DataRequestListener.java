package com.fentarex.niu.support.data;

/**
 * 业务数据请求的回调。requestSeq为1表示服务器返回的结果，为0表示本地数据
 */
public interface DataRequestListener<T> {

	/**
	 * 请求成功
	 * 
	 * @param data 返回的数据，可能为null
	 */
	void onSuccessResponse(T data, int requestSeq);

	/**
	 * 请求失败
	 * 
	 * @param e 错误信息，可能为null
	 * @return true表示已处理；false表示由请求类进行默认的错误提示
	 */
	boolean onErrorResponse(DataRequestException e, int requestSeq);
}
