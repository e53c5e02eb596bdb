package com.lanvadex.breeze.builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Runs an XSL transformation for the content builder, through the JDK's XSLT processor
 * (javax.xml.transform), with command-line style arguments:
 * { input XML file, stylesheet URL, output file, "name=value" stylesheet parameters... }.
 */
public class XSLT {

    public static void exec(String[] args) throws Exception {
        if (args.length < 3)
            throw new IllegalArgumentException("XSLT needs an input file, a stylesheet and an output file.");
        // newDefaultInstance uses the JDK's built-in processor, not one found on the classpath.
        // The stylesheet is compiled and every parameter checked before the output file is opened,
        // so bad input never leaves an empty output file.
        Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer(new StreamSource(args[1]));
        for (int i = 3; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            // A missing '=' or an empty name is rejected. The value may be empty or hold more '=':
            // "a=b=c" sets a to "b=c".
            if (eq <= 0)
                throw new IllegalArgumentException("Not a name=value parameter: " + args[i]);
            transformer.setParameter(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        try (OutputStream out = new FileOutputStream(args[2])) {
            transformer.transform(new StreamSource(new File(args[0])), new StreamResult(out));
        }
    }
}
