/*
 * Validates a CommandLineConverter command launched from the producerx directory. It throws unless
 * the map from getParams holds /ASSETS, /TEMP and /OUTPUT and every value passes
 * FileUtil.isValidPath; a normal return means the command is accepted.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;

import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
* Instances of this class are used to validate the parameters in a CommandLineConverter command.
*
 */
public final class CommandLineConverterCommandValidationOld extends CommandValidation {

    /**
     * The backslash in the relative path is converted to the running platform's separator when the
     * class loads.
     */
    public static final String COMMAND = FilenameUtils.separatorsToSystem(ConfigProperty.binPath + "producerx\\CommandLineConverter.exe");

    // Command and parameter names
    private static final String COMMAND_TEMP_PARAM = "/TEMP";
    private static final String COMMAND_OUTPUT_PARAM = "/OUTPUT";
    private static final String COMMAND_ASSETS_PARAM = "/ASSETS";

   @Override
   protected void validateParams(String[] cmd) throws StatusException.Invalid {
        Map<String, String> params = getParams(cmd);
       String infoField = "";
       // With no parameters at all, the error is a command-length range error rather than a
       // missing-flag error.
       if (params.isEmpty()) {
           throw new StatusException.Invalid.Range("command-length", 0, "", "");
       }
       // Each presence check first moves infoField to the flag being tested, so falling out of the
       // nested ifs reports the earliest missing one; a command with only /ASSETS reports /TEMP.
       infoField = COMMAND_ASSETS_PARAM;
       if (params.containsKey(COMMAND_ASSETS_PARAM)) {
          infoField = COMMAND_TEMP_PARAM;
          if (params.containsKey(COMMAND_TEMP_PARAM)) {
              infoField = COMMAND_OUTPUT_PARAM;
              if (params.containsKey(COMMAND_OUTPUT_PARAM)) {
                    String assetsParamValue = params.get(COMMAND_ASSETS_PARAM);
                    String outputParamValue = params.get(COMMAND_OUTPUT_PARAM);
                    String tempParamValue = params.get(COMMAND_TEMP_PARAM);

                   // The order assets, output, temp sets which flag is named when more than one
                   // path is rejected.
                   if (!FileUtil.isValidPath(assetsParamValue)) {
                        throw new StatusException.Invalid.NotAllowed(COMMAND_ASSETS_PARAM, 0);
                    }
                   if (!FileUtil.isValidPath(outputParamValue)) {
                        throw new StatusException.Invalid.NotAllowed(COMMAND_OUTPUT_PARAM, 0);
                    }
                   if (!FileUtil.isValidPath(tempParamValue)) {
                        throw new StatusException.Invalid.NotAllowed(COMMAND_TEMP_PARAM, 0);
                    }
                    return;
                }
            }
        }
       throw new StatusException.Invalid.Missing(infoField, 0);
   }

}
