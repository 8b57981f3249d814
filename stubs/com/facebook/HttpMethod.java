/* Stand-in for the Facebook SDK's Graph request methods (see FacebookSdk). */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
