/*
 * Validates a convert command. The array must have 5 elements, or 9 when a -resize flag is
 * present. Any -resize value must be two integers joined by x, and the last element must pass
 * FileUtil.isValidPath.
 */
package com.lanvadex.airspeed.util.commandvalidation;

import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.FileUtil;

import java.util.Map;

/**
* Instances of this class are used to validate the parameters in a convert command.
*
 */
public final class ConvertCommandValidation extends CommandValidation {

    // Names for the validator
    public static final String COMMAND = ConfigProperty.binPath + "convert";

    // Command and parameter names
    private static final String COMMAND_RESIZE_PARAM = "-resize";
    private static final String DEST_IMG_PATH = "dest-img-path";
    private static final String RESIZE = "resize";

   @Override
   protected void validateParams(String[] cmd) throws StatusException.Invalid {
        Map<String, String> params = getParams(cmd);

       // validate the parameters
       if (!params.isEmpty() && ((cmd.length == 5) || ((cmd.length == 9) && (params.containsKey(COMMAND_RESIZE_PARAM))))) {
           if(params.containsKey(COMMAND_RESIZE_PARAM)){
                String resizeParamValue = "";
                resizeParamValue = params.get(COMMAND_RESIZE_PARAM);

                // Splitting at most once on x turns "640x480>" into "640" and "480>"; a value with
                // no x gives one part and is refused as NotAllowed.
                String[] vals = resizeParamValue.split("x", 2);
                if (vals.length == 2) {
                    validateIntegerValue(vals[0], RESIZE);
                    // A single trailing > on the second part is removed before its integer check,
                    // so "480>" is checked as "480".
                    if(!vals[1].isEmpty() && vals[1].charAt(vals[1].length()-1) == '>'){
                       validateIntegerValue(vals[1].substring(0, vals[1].length()-1), RESIZE);
                    }else{
                       validateIntegerValue(vals[1], RESIZE);
                    }
                } else {
                    throw new StatusException.Invalid.NotAllowed(RESIZE, 0);
                }

           }
           // The destination image is always taken to be the final array element, whatever the
           // length.
           String destImgPath = cmd[cmd.length-1];
           if (!FileUtil.isValidPath(destImgPath)) {
                throw new StatusException.Invalid.NotAllowed(DEST_IMG_PATH, 0);
           }

           return;

       }
       throw new StatusException.Invalid.Range("command-length", 0, 5, 9);
   }

}
