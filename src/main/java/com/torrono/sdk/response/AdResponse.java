/*
 * A holder whose only field is a public, possibly null list of AdContent.
 */
package com.torrono.sdk.response;

import java.util.List;

public class AdResponse {
    public List<AdContent> ads;
}
