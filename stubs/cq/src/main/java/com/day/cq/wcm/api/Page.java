// Stand-in for the CMS host's page API: a page of the content tree, as the page components
// that call the bundle hand it over.
package com.day.cq.wcm.api;

public interface Page {

	/** The ancestor page at the given depth below the root. */
	Page getAbsoluteParent(int level);

	String getPath();
}
