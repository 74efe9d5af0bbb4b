// Stand-in for the Facebook SDK's Graph API response, handed to the request's callback beside
// the answered object; not the real SDK.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
