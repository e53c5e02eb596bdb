package com.adobe.connect.meetingplace.adaptor;

import javax.xml.bind.JAXBContext;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Makes the Unmarshaller instances held in Constants.UNMARSHALLER_POOL, all from one JAXBContext.
 */
public class UnmarshallerFactory extends BasePoolableObjectFactory {

    private final JAXBContext jaxbContext;

    public UnmarshallerFactory(JAXBContext jaxbContext) {
        this.jaxbContext = jaxbContext;
    }

    @Override
    public Object makeObject() throws Exception {
        // Each pooled object gets an Unmarshaller of its own, because an Unmarshaller is not
        // thread-safe. The JAXBContext is shared by all of them.
        return jaxbContext.createUnmarshaller();
    }
}
