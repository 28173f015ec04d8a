package com.obbetia.webSDK.webservice.base;

/**
 * The same result page as api.ResultList: {"total":N,"result":[…]}.
 */
public class ResultList<T> extends com.obbetia.api.ResultList<T> {
}
