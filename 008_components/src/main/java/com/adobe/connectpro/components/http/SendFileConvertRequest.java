package com.adobe.connectpro.components.http;

/**
 * A class that does not do anything yet.
 */
public class SendFileConvertRequest extends SendRequestBase {
}
