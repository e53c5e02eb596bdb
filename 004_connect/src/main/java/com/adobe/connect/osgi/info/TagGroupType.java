package com.adobe.connect.osgi.info;

/**
 * The groups of tags an account has, as the tag list asks for them ("group-type").
 */
public enum TagGroupType {
    EVENT, FEATURED_EVENT;

    /**
     * Lower-case name with '-' in place of '_', for example "featured-event".
     */
    @Override
    public String toString() {
        // Renaming a constant changes the text the tag list asks with.
        return super.toString().toLowerCase().replace('_', '-');
    }
}
