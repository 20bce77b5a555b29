/*
 * Stand-in for the Tencent LBS search SDK (not served here): the base type of the answers handed
 * to HttpResponseListener.onSuccess.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
