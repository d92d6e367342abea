/*
 * xUtils request parameters: the annotation fixes the host and path, and the public fields are
 * sent as parameters.
 */
package com.spark.health.http;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;

@HttpRequest(host = "http://apiv2.vmovier.com", path = "api/post/getPostInCate")
public class KnowParams extends RequestParams {
    public String cateid;
    public int p;
}
