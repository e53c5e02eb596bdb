/*
 * Validates a pdftoswfapp command. It requires a non-empty parameter map and, when an -s value is
 * given, keeps that value within the configured converter port range.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
* Instances of this class are used to validate the parameters in a pdftoswfapp command.
*
 */
public final class ConvertPdfCommandValidation extends CommandValidation {

    public static final String COMMAND = FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "PDF2SWF\\pdftoswfapp.exe");
    private static final String PORT_NUMBER = "port-number";

   @Override
   protected void validateParams(String[] cmd) throws StatusException.Invalid {
        Map<String, String> params = getParams(cmd);
        if (params.isEmpty()) {
           throw new StatusException.Invalid.Range("command-length", 0, "", "");
        }
        String param = params.get("-s");
        // A missing or blank -s passes. Otherwise the trimmed value must lie inclusively between
        // pdf2swfConverterPortsStart and pdf2swfConverterPortsEnd, so with a range of 9000 to 9010
        // both ends pass and 9011 is refused.
        if(StringUtils.isNotBlank(param)){
             int port = Integer.parseInt(param.trim());
             if(port > ConfigProperty.pdf2swfConverterPortsEnd || port < ConfigProperty.pdf2swfConverterPortsStart ){
                 throw new StatusException.Invalid.NotAllowed(PORT_NUMBER, 0);
           }
        }
        return;
   }

}
