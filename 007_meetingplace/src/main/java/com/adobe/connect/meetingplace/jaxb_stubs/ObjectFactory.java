package com.adobe.connect.meetingplace.jaxb_stubs;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds this registry when it builds a context for the package.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.adobe.connect.meetingplace.jaxb_stubs
     */
    public ObjectFactory()
    {
    }

    /**
     * @return An instance of {@link Evt }
     */
    public Evt createEvt()
    {

        // Returns an Evt with every field null, including the required attributes.
        return new Evt();
    }
}
