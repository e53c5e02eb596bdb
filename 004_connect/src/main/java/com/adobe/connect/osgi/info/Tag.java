/*
 * Immutable value holding a tag's id, group id, name and description, plus an enum whose constants
 * print in lowercase hyphenated form.
 */
package com.adobe.connect.osgi.info;

public class Tag {

    private final String tagId;
    private final String groupId;
    private final String tagName;
    private final String tagDescription;

    public enum FilterFields {
        GROUP_TYPE;

        @Override
        public String toString() {
            // The constant name is lowercased and then each underscore becomes a hyphen, so
            // GROUP_TYPE prints as "group-type".
            return super.toString().toLowerCase().replace('_', '-');
        }
    }

    public Tag(String tagId, String groupId, String tagName, String tagDescription) {
        this.tagId = tagId;
        this.groupId = groupId;
        this.tagName = tagName;
        this.tagDescription = tagDescription;
    }

    public String getTagId() {
        return tagId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagDescription() {
        return tagDescription;
    }
}
