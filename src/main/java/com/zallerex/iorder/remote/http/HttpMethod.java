/*
 * Request methods whose names HttpClient passes to setRequestMethod.
 */
package com.zallerex.iorder.remote.http;

enum HttpMethod {
    GET,
    PUT,
    POST,
    DELETE
}
