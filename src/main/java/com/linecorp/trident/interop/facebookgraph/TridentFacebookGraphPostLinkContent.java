/*
 * Plain holder for the title, description and two URL strings of a feed share link.
 */
package com.linecorp.trident.interop.facebookgraph;

public class TridentFacebookGraphPostLinkContent {
    public String m_contentTitle;
    public String m_contentDescription;
    public String m_contentUrl;
    public String m_imageUrl;
}
